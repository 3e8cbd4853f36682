/*
 * Shows the about screen: a toolbar whose back arrow closes it, a fixed version label, a row that
 * opens a full-screen contact dialog, a row that reopens the guide screen, and two handlers that
 * open agreement pages in NormalWebViewActivity. The four view fields are filled by
 * AboutMeActivity_ViewBinding when ButterKnife.bind runs, so every use of them must come after
 * that call.
 */
package com.sollavio.apple.mine.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.businesscircle.NormalWebViewActivity;
import com.sollavio.apple.home.activity.GuideUIActivity;

public class AboutMeActivity extends Activity {
    /**
     * Set to this activity in onCreate and used by showDialog to build the dialog and inflate its
     * layout.
     */
    Context mContext;
    Toolbar mToolbar;
    TextView mVersionCodeTv;
    RelativeLayout mAboutMeRl;
    RelativeLayout mWelcomeRl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_me_layout);
        // Must follow setContentView, because the binding looks the views up in the inflated
        // layout; the listener calls below would hit null fields if it ran later or not at all.
        ButterKnife.bind(this);
        mContext = this;
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The version label is a literal, not read from package info, so it changes only when this
        // line is edited.
        mVersionCodeTv.setText("3.0.3");


        mAboutMeRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        mWelcomeRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutMeActivity.this, GuideUIActivity.class);
                intent.putExtra("intype", 1);
                startActivity(intent);
            }
        });


    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.Dialog_Fullscreen);
        builder.setCancelable(false);
        View view = View.inflate(mContext, R.layout.about_me_dialog, null);
        builder.setView(view);
        ImageButton closeImg = (ImageButton) view.findViewById(R.id.icon_about_dialog_close);
        TextView telTV = (TextView) view.findViewById(R.id.dialog_about_tel);

        // The dialog has to exist before the close listener is attached, because that listener
        // dismisses this very instance.
        final AlertDialog dialog = builder.create();
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        telTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        telTV.getPaint().setAntiAlias(true);
        telTV.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "010-55550100"))));
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Clears the window's default background so only the dialog layout's own drawing is
        // visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    //用户协议
    public void userAgreementClick(View view) {
        NormalWebViewActivity.launcher(view.getContext(), "http://www.app-company.example/agreement/user-agreement.html", "用户协议");

    }


    //隐私政策
    public void privacyAgreementClick(View view) {
        NormalWebViewActivity.launcher(view.getContext(), "http://www.app-company.example/agreement/privacy-agreement.html", "隐私政策");
    }


}
