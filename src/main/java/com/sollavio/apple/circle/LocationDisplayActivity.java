/*
 * Displays a location handed in through preview: the address as title and both coordinates with
 * six decimals, plus a button that passes a geo URI to any installed map app. preview is the only
 * shown way the extras get filled; a missing coordinate defaults to 0.
 */
package com.sollavio.apple.circle;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.base.ui.activity.BaseActivity;

import java.util.Locale;

/**
 * 查看动态的位置：名称和经纬度，可用手机上的地图应用打开
 */
public class LocationDisplayActivity extends BaseActivity {

    private static final String extra_weidu = "extra_weidu";
    private static final String extra_jindu = "extra_jindu";
    private static final String extra_address = "extra_address";

    /**
     * weidu fills the first display slot and the first geo coordinate, so callers must keep this
     * argument order.
     */
    public static void preview(Context context, double weidu, double jindu, String address) {
        Intent intent = new Intent(context, LocationDisplayActivity.class);
        intent.putExtra(extra_weidu, weidu);
        intent.putExtra(extra_jindu, jindu);
        intent.putExtra(extra_address, address);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_display);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final double weidu = getIntent().getDoubleExtra(extra_weidu, 0);
        final double jindu = getIntent().getDoubleExtra(extra_jindu, 0);
        final String address = getIntent().getStringExtra(extra_address);
        TextView tvName = findViewById(R.id.tvName);
        tvName.setText(address);
        TextView tvDescription = findViewById(R.id.tvDescription);
        // Six decimals are always shown, e.g. 31.23 becomes 31.230000.
        tvDescription.setText(String.format(Locale.CHINA, "纬度 %.6f，经度 %.6f", weidu, jindu));
        findViewById(R.id.vChoose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.encode escapes spaces and parentheses in the label so they cannot break the
                // URI; a null address gives an empty label.
                String label = address == null ? "" : Uri.encode(address);
                // Locale.US keeps a dot as decimal separator, which the geo URI needs. Example:
                // 31.23, 121.47 and "Home" give
                // geo:31.230000,121.470000?q=31.230000,121.470000(Home).
                Uri uri = Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%f,%f(%s)", weidu, jindu, weidu, jindu, label));
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    showToast("没有可以打开位置的地图应用");
                }
            }
        });
    }
}
