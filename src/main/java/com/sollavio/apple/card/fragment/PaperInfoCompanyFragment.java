/*
 * Read-only company card screen built on PaperInfoBaseFragment. It inflates the company head
 * layout, titles the bar and reports back clicks as Show_Company. It takes the card from the
 * "paperInfo" argument or fetches the type "2" card from the server, and fills the head fields
 * with fixed fallback labels when values are empty.
 */
package com.sollavio.apple.card.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.card.model.PaperInfo;
import com.sollavio.apple.card.model.ViewType;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.utils.ImageLoader;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.Map;

public class PaperInfoCompanyFragment extends PaperInfoBaseFragment {

    ImageView ivLogo;
    TextView tvName,tvLink;
    TextView tvNick;
    TextView tvAddress;
    TextView tvPhone;
    TextView tvUrl;

    @Override
    protected void initMenuView(View view) {
        // head must be inflated before super.initMenuView, which reads its banner, cover and menu
        // views.
        head = LayoutInflater.from(context).inflate(R.layout.fragment_card_company_head,null);
        super.initMenuView(view);
        ivLogo = head.findViewById(R.id.ivLogo);
        tvName = head.findViewById(R.id.tvName);
        tvLink = head.findViewById(R.id.tvLink);
        tvNick = head.findViewById(R.id.tvNick);
        tvAddress = head.findViewById(R.id.tvAddress);
        tvPhone = head.findViewById(R.id.tvPhone);
        tvUrl = head.findViewById(R.id.tvUrl);
    }

    @Override
    protected void initInfoView(View view) {
        super.initInfoView(view);
        headBar.setTitle("企业资料");
        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( backClickListener != null ){
                    // Back clicks carry Show_Company so the listener knows which screen sent them.
                    backClickListener.backClick(ViewType.Show_Company);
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
        // false. A missing argument, a non-PaperInfo value or another card type leads to the
        // remote fetch instead.
        if( info != null && !isNotSame(info.cardType, "2")){
            initData(info);
        }else{
            loadDataFromRemote();
        }
    }

    private void loadDataFromRemote() {
        Map<String,Object> params = new HashMap<>();
        // The request sends the stored user's phone and token, with cardType fixed to "2".
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        params.put("cardType", "2");
        Api.paperInfo(params, new EntityOb<PaperInfo>(getContext()) {
            @Override
            public void onDataDeal(boolean success, int code, PaperInfo info, String msg) {
                paperInfo = info;
                // The success flag and code are not checked. A null result becomes an empty card
                // of type "2", so initData still runs and the head shows its fallback labels.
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
        // The logo is cropped to a circle, and the default company logo shows until it loads or
        // when no picture is set.
        ImageLoader.getInstance().load(context, paperInfo.headPicture, ivLogo,
                (new RequestOptions()).placeholder(R.drawable.card_company_logo).transform(new CircleCrop()));
        // Empty fields fall back to fixed labels. The company name fills both tvName and tvNick,
        // and the website fills both tvLink and tvUrl.
        tvName.setText(isEmpty(paperInfo.corporateName) ? "公司名称" : paperInfo.corporateName);
        tvLink.setText(isEmpty(paperInfo.website) ? "官网地址" : paperInfo.website);
        tvNick.setText(isEmpty(paperInfo.corporateName) ? "公司名称" : paperInfo.corporateName);
        tvAddress.setText(isEmpty(paperInfo.corporateAddress) ? "公司地址" : paperInfo.corporateAddress);
        tvPhone.setText(isEmpty(paperInfo.tel) ? "公司电话" : paperInfo.tel);
        tvUrl.setText(isEmpty(paperInfo.website) ? "官网地址" : paperInfo.website);
    }

    @Override
    protected void initBannerPlaceHolder() {
        // Loaded into ivCover when the card has no banner items.
        ImageLoader.getInstance().load(context, R.drawable.card_banner_company,ivCover);
    }

    @Override
    public int getFragmentLayoutId() {
        // The layout must contain headBar and recycler, which the base initView looks up.
        return R.layout.fragment_card_company_recycler;
    }
}
