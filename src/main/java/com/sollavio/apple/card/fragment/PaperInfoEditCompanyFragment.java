/*
 * Editable company card screen with the same argument-or-remote load path as
 * PaperInfoCompanyFragment, but using an edit head layout. Taps on the logo, name, address, phone
 * or website views go to handlers. All of these handlers except the logo one pass the field's Type
 * and current value to InfoEditActivity.comeIn. Back clicks are reported as Edit_Company, and the
 * field text comes from textOrHint.
 */
package com.sollavio.apple.card.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.card.activity.InfoEditActivity;
import com.sollavio.apple.card.model.PaperInfo;
import com.sollavio.apple.card.model.Type;
import com.sollavio.apple.card.model.ViewType;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.utils.ImageLoader;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.Map;

public class PaperInfoEditCompanyFragment extends PaperInfoEditBaseFragment {

    ImageView ivLogo;
    TextView tvName,tvLink;
    TextView tvNick;
    TextView tvAddress;
    TextView tvPhone;
    TextView tvUrl;

    @Override
    protected void initMenuView(View view) {
        // The edit head layout is assigned to head before super.initMenuView is called, and all
        // the field views below are then found in it.
        head = LayoutInflater.from(context).inflate(R.layout.fragment_card_company_recycler_edit_head,null);
        super.initMenuView(view);
        ivLogo = head.findViewById(R.id.ivLogo);
        tvName = head.findViewById(R.id.tvName);
        tvLink = head.findViewById(R.id.tvLink);
        tvNick = head.findViewById(R.id.tvNick);
        tvAddress = head.findViewById(R.id.tvAddress);
        tvPhone = head.findViewById(R.id.tvPhone);
        tvUrl = head.findViewById(R.id.tvUrl);
        // The logo tap goes to onIvLogoClicked. tvName and tvLink get no listener, so the name and
        // website are changed through tvNick and tvUrl.
        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIvLogoClicked();
            }
        });
        tvNick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTvNickClicked();
            }
        });
        tvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTvAddressClicked();
            }
        });
        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTvPhoneClicked();
            }
        });
        tvUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTvUrlClicked();
            }
        });
    }

    @Override
    protected void initInfoView(View view) {
        super.initInfoView(view);
        headBar.setTitle("企业资料");
        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( backClickListener != null ){
                    // Back clicks carry Edit_Company, which tells this screen apart from the
                    // read-only one.
                    backClickListener.backClick(ViewType.Edit_Company);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        Bundle arguments = getArguments();
        PaperInfo info = null;
        Parcelable parcelableExtra = null;
        if( arguments != null ){
            parcelableExtra = arguments.getParcelable("paperInfo");
        }
        if( parcelableExtra instanceof PaperInfo ){
            info = (PaperInfo) parcelableExtra;
        }
        // The argument card is used only when it is present and isNotSame(cardType, "2") returns
        // false; otherwise the card is fetched from the server.
        if( info != null && !isNotSame(info.cardType, "2")){
            initData(info);
        }else{
            loadDataFromRemote();
        }
    }

    private void loadDataFromRemote() {
        // The request sends the stored user's phone and token with cardType "2", the same request
        // the read-only company screen makes.
        Map<String,Object> params = new HashMap<>();
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        params.put("cardType", "2");
        Api.paperInfo(params, new EntityOb<PaperInfo>(getContext()) {
            @Override
            public void onDataDeal(boolean success, int code, PaperInfo info, String msg) {
                paperInfo = info;
                // The success flag is not checked. A null result becomes an empty card of type "2"
                // so that initData still runs.
                if( paperInfo == null ){
                    paperInfo = new PaperInfo();
                    paperInfo.cardType = "2";
                }
                initData(paperInfo);
            }
        });
    }

    @Override
    protected void initInfo() {
        // The logo is circle-cropped, with the default company logo shown as placeholder.
        ImageLoader.getInstance().load(context, paperInfo.headPicture, ivLogo,
                (new RequestOptions()).placeholder(R.drawable.card_company_logo).transform(new CircleCrop()));
        // textOrHint picks the display text from the field Type. It is used instead of fixed
        // Chinese placeholder strings.
        tvName.setText(textOrHint(paperInfo.corporateName,Type.Company_Name));
        tvLink.setText(textOrHint(paperInfo.website,Type.Company_Web));
        // tvNick repeats the company name shown in tvName, and tvUrl repeats the website from
        // tvLink.
        tvNick.setText(textOrHint(paperInfo.corporateName,Type.Company_Name));
        tvAddress.setText(textOrHint(paperInfo.corporateAddress,Type.Company_Address));
        tvPhone.setText(textOrHint(paperInfo.tel,Type.Company_Phone));
        tvUrl.setText(textOrHint(paperInfo.website,Type.Company_Web));
    }

    /**
     * Each of these handlers opens the editor with the field's Type and the value currently on
     * paperInfo, so paperInfo must already be loaded when the view is tapped.
     */
    private void onTvNickClicked(){
        InfoEditActivity.comeIn(fragment, Type.Company_Name,paperInfo.corporateName);
    }

    private void onTvAddressClicked(){
        InfoEditActivity.comeIn(fragment, Type.Company_Address,paperInfo.corporateAddress);
    }

    private void onTvPhoneClicked(){
        InfoEditActivity.comeIn(fragment, Type.Company_Phone,paperInfo.tel);
    }

    private void onTvUrlClicked(){
        InfoEditActivity.comeIn(fragment, Type.Company_Web,paperInfo.website);
    }

    @Override
    protected void initBannerPlaceHolder() {
        // Loaded into ivCover as the placeholder when the card has no banner items.
        ImageLoader.getInstance().load(context, R.drawable.card_banner_company,ivCover);
    }

    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_card_company_recycler_edit;
    }
}
