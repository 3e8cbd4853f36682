/*
 * Holds the name and number of the call being placed. CallBackOver reads it from PhoneApplication
 * to fill the overlay and sends the number as friendMobilePhone; toString prints the number first.
 */
package com.sollavio.apple.call;

public class CallBean {

    private String mCallName;
    private String mCallNum;

    public CallBean(String mCallName, String mCallNum) {
        this.mCallName = mCallName;
        this.mCallNum = mCallNum;
    }

    public String getCallName() {
        return mCallName;
    }

    public void setCallName(String mCallName) {
        this.mCallName = mCallName;
    }

    public String getCallNum() {
        return mCallNum;
    }

    public void setCallNum(String mCallNum) {
        this.mCallNum = mCallNum;
    }

    @Override
    public String toString() {
        return "CallBean{" +
                "mCallNum='" + mCallNum + '\'' +
                ", mCallName='" + mCallName + '\'' +
                '}';
    }

}
