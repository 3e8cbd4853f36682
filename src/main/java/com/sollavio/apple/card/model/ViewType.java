/*
 * Names a show mode and an edit mode for each of four screens: person, company, dynamic and share.
 */
package com.sollavio.apple.card.model;

public enum ViewType {
    Show_Person,
    Edit_Person,
    Show_Company,
    Edit_Company,
    Show_Dynamic,
    Edit_Dynamic,
    Show_Share,
    Edit_Share
}
