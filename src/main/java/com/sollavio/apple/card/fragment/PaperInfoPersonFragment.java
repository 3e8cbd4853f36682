/*
 * Shows the person-type card read-only. The header is inflated and the card is taken from the
 * "paperInfo" argument when its cardType is "1", or fetched from the server otherwise. initInfo
 * fills each header view with its field, or with a fixed label when the field is empty. The only
 * tap handler here is on the QR image: it previews weChatCode, or asks the user to add a QR image
 * first.
 */
package com.sollavio.apple.card.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.card.model.PaperInfo;
import com.sollavio.apple.card.model.ViewType;
import com.sollavio.apple.chat.PicturePreviewActivity;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.utils.ImageLoader;
import com.sollavio.base.utils.ToastManager;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.Map;

public class PaperInfoPersonFragment extends PaperInfoBaseFragment {

    private ImageView ivLogo;

    private TextView tvName;
    private TextView tvNote;
    private ImageView ivQrCode;

    private TextView tvNick;
    private TextView tvSign;

    private TextView tvPhone;
    private TextView tvWeChat;
    private TextView vWeChatCode;
    private TextView tvEmail;

    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_card_person_recycler;
    }


    @Override
    protected void initMenuView(View view) {
        // head is assigned before super.initMenuView(view) runs, and the lookups below search head
        // rather than view.
        head = LayoutInflater.from(context).inflate(R.layout.fragment_card_person_head, null);

        super.initMenuView(view);
        ivLogo = head.findViewById(R.id.ivLogo);
        tvName = head.findViewById(R.id.tvName);
        tvNote = head.findViewById(R.id.tvNote);
        ivQrCode = head.findViewById(R.id.ivQrCode);
        tvNick = head.findViewById(R.id.tvNick);
        tvSign = head.findViewById(R.id.tvSign);
        tvPhone = head.findViewById(R.id.tvPhone);
        tvWeChat = head.findViewById(R.id.tvWeChat);
        tvEmail = head.findViewById(R.id.tvEmail);
        vWeChatCode = head.findViewById(R.id.vWeChatCode);
        // A tap does nothing while paperInfo is still null. An empty weChatCode shows a toast
        // asking for a QR image; otherwise the image is previewed under the title 二维码图片.
        ivQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paperInfo != null) {
                    if (TextUtils.isEmpty(paperInfo.weChatCode)) {
                        ToastManager.getInstance().show("请先添加二维码图片");
                    } else {
                        PicturePreviewActivity.preview(context, paperInfo.weChatCode, "二维码图片");
                    }
                }
            }
        });

    }

    @Override
    protected void initInfoView(View view) {
        super.initInfoView(view);
        headBar.setTitle("个人资料");
        // The back arrow reports ViewType.Show_Person, which tells the listener this is the
        // read-only screen; a tap does nothing without a listener.
        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backClickListener != null) {
                    backClickListener.backClick(ViewType.Show_Person);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        Bundle bundle = getArguments();
        // This local shadows the inherited paperInfo field, which this method never assigns
        // itself.
        PaperInfo paperInfo = null;

        Parcelable p = null;
        if (bundle != null) {
            p = bundle.getParcelable("paperInfo");
        }

        if (p instanceof PaperInfo) {
            paperInfo = (PaperInfo) p;
        }
        // Same selection as the edit screen: only a PaperInfo argument whose cardType matches "1"
        // according to isNotSame is used directly; anything else triggers the server request.
        if (paperInfo != null && (!isNotSame(paperInfo.cardType, "1"))) {
            initData(paperInfo);
        } else {
            loadDataFromRemote();
        }
    }

    private void loadDataFromRemote() {
        // The request sends the current user's mobilePhone and token with cardType "1".
        Map map = new HashMap();
        map.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        map.put("token", UserInfoManger.getUserInfo().token);
        map.put("cardType", "1");

        EntityOb<PaperInfo> entityOb = new EntityOb<PaperInfo>(getContext()) {
            @Override
            public void onDataDeal(boolean success, int code, PaperInfo data, String msg) {
                // The response status is ignored. A null data becomes an empty PaperInfo with
                // cardType "1", so initData still runs and every row shows its label.
                paperInfo = data;

                if (paperInfo == null) {
                    paperInfo = new PaperInfo();
                    paperInfo.cardType = "1";
                }

                initData(paperInfo);
            }


        };
        Api.paperInfo(map, entityOb);
    }


    @Override
    protected void initInfo() {
        // The avatar shows card_user_logo as its placeholder and is cropped to a circle.
        ImageLoader.getInstance().load(getContext(), paperInfo.headPicture, ivLogo, new RequestOptions().placeholder(R.drawable.card_user_logo).transform(new CircleCrop()));
        // Placeholder labels are hard-coded here, whereas the edit fragment takes them from
        // textOrHint(value, Type). Change both together to keep the two screens' wording in sync.
        tvName.setText(isEmpty(paperInfo.userName) ? "昵称" : paperInfo.userName);
        tvNote.setText(isEmpty(paperInfo.signature) ? "个性签名" : paperInfo.signature);

        // Same fields as tvName and tvNote with the condition written the other way round; the
        // text shown is identical.
        tvNick.setText(!isEmpty(paperInfo.userName) ? paperInfo.userName : "昵称");
        tvSign.setText(!isEmpty(paperInfo.signature) ? paperInfo.signature : "个性签名");

        // For example, an empty cardPhone shows 电话号码 instead of a blank row.
        tvPhone.setText(isEmpty(paperInfo.cardPhone) ? "电话号码" : paperInfo.cardPhone);
        tvWeChat.setText(isEmpty(paperInfo.weChat) ? "微信号" : paperInfo.weChat);
        tvEmail.setText(isEmpty(paperInfo.email) ? "邮箱号" : paperInfo.email);
    }


    @Override
    protected void initBannerPlaceHolder() {
        // Loads the fixed person banner drawable into the inherited ivCover.
        ImageLoader.getInstance().load(context, R.drawable.card_banner_person, ivCover);
    }
}
