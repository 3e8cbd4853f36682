/*
 * Shows the person-type card for editing. Header views are inflated and wired to click handlers.
 * The card comes from the "paperInfo" fragment argument, or from the server when that argument
 * does not fit. initInfo then copies each field into the header. Text rows open InfoEditActivity
 * with the row's Type and current value, while the WeChat QR row either picks a new image or
 * offers to view or replace the current one. The handlers read the inherited paperInfo field, so
 * they rely on the card having been loaded first.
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
import com.sollavio.apple.chat.PicturePreviewActivity;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.view.ItemChooseDialog;
import com.sollavio.base.ui.widget.BaseDialog;
import com.sollavio.base.utils.ImageLoader;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import io.rong.imkit.MediaUtils;

import java.util.HashMap;
import java.util.Map;

public class PaperInfoEditPersonFragment extends PaperInfoEditBaseFragment {
    ImageView ivLogo;

    TextView tvNick;
    TextView tvSign;

    TextView tvPhone;
    TextView tvWeChat;
    /**
     * vWeChatCode is a TextView used only as the clickable QR-code row; initInfo never sets its
     * text.
     */
    TextView vWeChatCode;
    TextView tvEmail;
    TextView tvName;
    TextView tvNote;

    ImageView ivQrCode;

    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_card_person_info_recycler_edit;
    }

    @Override
    protected void initMenuView(View view) {
        // The header is inflated without a parent and stored in the inherited head field before
        // super.initMenuView(view) runs; every lookup below searches head, not view.
        head = LayoutInflater.from(context).inflate(R.layout.fragment_card_person_info_recycler_edit_head, null);
        super.initMenuView(view);

        ivLogo = head.findViewById(R.id.ivLogo);
        tvName = head.findViewById(R.id.tvName);
        tvNote = head.findViewById(R.id.tvNote);
        ivQrCode = head.findViewById(R.id.ivQrCode);
        tvNick = head.findViewById(R.id.tvNick);
        tvSign = head.findViewById(R.id.tvSign);
        tvPhone = head.findViewById(R.id.tvPhone);
        tvEmail = head.findViewById(R.id.tvEmail);
        tvWeChat = head.findViewById(R.id.tvWeChat);
        vWeChatCode = head.findViewById(R.id.vWeChatCode);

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

        tvSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTvSignClicked();
            }
        });

        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTvPhoneClicked();
            }
        });

        tvWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTvWeChatClicked();
            }
        });


        vWeChatCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVWeChatCodeClicked();
            }
        });


        tvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTvEmailClicked();
            }
        });
    }

    @Override
    protected void initInfoView(View view) {
        super.initInfoView(view);
        headBar.setTitle("个人资料");
        // The back arrow reports ViewType.Edit_Person so the listener can tell which screen is
        // closing; a tap does nothing when no listener is set.
        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backClickListener != null) {
                    backClickListener.backClick(ViewType.Edit_Person);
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
        // The argument is used only when it is a PaperInfo and isNotSame finds no difference
        // between its cardType and "1". For example, a missing bundle, a non-PaperInfo value or a
        // cardType of "2" all fall through to loadDataFromRemote.
        if (paperInfo != null && (!isNotSame(paperInfo.cardType, "1"))) {
            initData(paperInfo);
        } else {
            loadDataFromRemote();
        }
    }

    private void loadDataFromRemote() {
        // The request carries the signed-in user's mobilePhone and token plus cardType "1", the
        // same type the argument check accepts.
        Map map = new HashMap();
        map.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        map.put("token", UserInfoManger.getUserInfo().token);
        map.put("cardType", "1");

        EntityOb<PaperInfo> entityOb = new EntityOb<PaperInfo>(getContext()) {
            @Override
            public void onDataDeal(boolean success, int code, PaperInfo data, String msg) {
                // success, code and msg are not checked. When data is null, an empty PaperInfo
                // with cardType "1" takes its place, so initData runs on every callback.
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
        // The header avatar and the nick/sign rows show the same two fields. textOrHint(value, type)
        // supplies the text shown when a field is blank.
        ImageLoader.getInstance().load(context, paperInfo.headPicture, ivLogo, new RequestOptions().placeholder(R.drawable.card_user_logo).transform(new CircleCrop()));
        tvName.setText(textOrHint(paperInfo.userName, Type.Person_Name));
        tvNote.setText(textOrHint(paperInfo.signature, Type.Person_Sign));

        tvNick.setText(textOrHint(paperInfo.userName, Type.Person_Name));
        tvSign.setText(textOrHint(paperInfo.signature, Type.Person_Sign));

        // Each contact row follows the same textOrHint pattern with its own Type, and that Type is
        // also what the row's click handler passes to InfoEditActivity.
        tvPhone.setText(textOrHint(paperInfo.cardPhone, Type.Person_Phone));
        tvWeChat.setText(textOrHint(paperInfo.weChat, Type.Person_WX));
        tvEmail.setText(textOrHint(paperInfo.email, Type.Person_Email));
    }

    private void onTvNickClicked() {
        // Opens the single-field editor with the field's Type and its current value, using the
        // same Type/field pairing as in initInfo.
        InfoEditActivity.comeIn(fragment, Type.Person_Name, paperInfo.userName);
    }

    private void onTvSignClicked() {
        InfoEditActivity.comeIn(fragment, Type.Person_Sign, paperInfo.signature);
    }

    private void onTvPhoneClicked() {
        InfoEditActivity.comeIn(fragment, Type.Person_Phone, paperInfo.cardPhone);
    }

    private void onTvWeChatClicked() {
        InfoEditActivity.comeIn(fragment, Type.Person_WX, paperInfo.weChat);
    }

    private void onVWeChatCodeClicked() {
        // With no QR image yet, the chooser opens directly. Otherwise a dialog offers 查看 at
        // position 0, which previews the current image, and 上传 at position 1, which picks a
        // replacement.
        if (isEmpty(paperInfo.weChatCode)) {
            // The picked image returns tagged with the inherited request_code_ImageChoose_QrCode.
            MediaUtils.chooseImage(fragment, request_code_ImageChoose_QrCode);
        } else {
            ItemChooseDialog itemChooseDialog = new ItemChooseDialog(context, "查看", "上传", new ItemChooseDialog.ClickListener() {
                @Override
                public void click(BaseDialog dialog, int position) {
                    // The dialog is dismissed before acting, so it does not stay on screen behind
                    // the preview or the chooser.
                    dialog.dismiss();

                    if (position == 0) {
                        PicturePreviewActivity.preview(context, paperInfo.weChatCode);
                    } else if (position == 1) {
                        MediaUtils.chooseImage(fragment, request_code_ImageChoose_QrCode);
                    }
                }
            });
            itemChooseDialog.show();
        }
    }

    private void onTvEmailClicked() {
        InfoEditActivity.comeIn(fragment, Type.Person_Email, paperInfo.email);
    }


    @Override
    protected void initBannerPlaceHolder() {
        // Loads the fixed person banner drawable into the inherited ivCover.
        ImageLoader.getInstance().load(context, R.drawable.card_banner_person, ivCover);
    }
}
