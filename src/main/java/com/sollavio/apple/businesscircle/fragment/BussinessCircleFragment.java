/*
 * Shows four travel entries (train, flight, hotel and travel) and opens each one as a web page in
 * H5Activity. initView stores the host activity and wires the toolbar and the four rows to this
 * fragment as their click listener. onClick then picks the page address and title from the clicked
 * view's id and passes both as Intent extras. The train page address also carries the current
 * user's mobile phone from UserInfoManger.
 */
package com.sollavio.apple.businesscircle.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.sollavio.apple.R;
import com.sollavio.apple.businesscircle.activity.H5Activity;
import com.sollavio.apple.card.utils.CheckUtils;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.base.ui.fragment.BaseWithTitleFragment;
import com.sollavio.base.utils.ToastManager;

public class BussinessCircleFragment extends BaseWithTitleFragment implements View.OnClickListener {

    private static final String LOGTAG = "BussinessCircleFragment";
    private Context mCxt;

    @Override
    public void initView(View mView) {
        mCxt = getActivity();
        initViews((ViewGroup) mView);
    }

    private void initViews(ViewGroup view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.bu_toolbar);
        // The toolbar's navigation icon finishes the whole host activity, not just this fragment.
        toolbar.setNavigationOnClickListener(v -> getActivity().finish());


        View rlTrain = view.findViewById(R.id.rl_train);
        View rlPlane = view.findViewById(R.id.rl_plane);
        View rlHotel = view.findViewById(R.id.rl_hotel);
        View rlTravel = view.findViewById(R.id.rl_travel);

        // All four rows share this fragment as listener, so onClick tells them apart only by view
        // id.
        rlHotel.setOnClickListener(BussinessCircleFragment.this);

        rlPlane.setOnClickListener(this);
        rlTrain.setOnClickListener(this);
        rlTravel.setOnClickListener(this);


    }


    @Override
    public void onClick(View v) {
        String title = "";
        int id = v.getId();

        // A second click within the double-click interval is dropped before any page opens.
        if (CheckUtils.isFastDoubleClick()) {
            return;
        }

        // Each case builds a fresh Intent to H5Activity with extras under the keys url and title,
        // where the title is the page heading (here hotel, flight, train ticket and travel
        // booking), and then breaks out.
        switch (id) {

            case R.id.rl_hotel:


                title = "酒店预定";
                Intent intentHotel = new Intent(getActivity(), H5Activity.class);
                intentHotel.putExtra("url", "https://m.ly.com/hotel/?refid=YOUR_REF_ID");
                intentHotel.putExtra("title", title);
                startActivity(intentHotel);
                break;
            case R.id.rl_plane:
                title = "机票预定";
                Intent intentPlane = new Intent(getActivity(), H5Activity.class);
                intentPlane.putExtra("url", "https://m.ly.com/flightnew/?refid=YOUR_REF_ID");
                intentPlane.putExtra("title", title);
                startActivity(intentPlane);
                break;
            case R.id.rl_train:
                title = "火车票预定";
                Intent intentTrain = new Intent(getActivity(), H5Activity.class);
                // Only the train page appends a value at run time: the mobilePhone of the user
                // returned by UserInfoManger.getUserInfo() is concatenated onto the end of the
                // query string.
                intentTrain.putExtra("url", "https://wx.17u.cn/cooperators/webapp/train/index.html?refid=YOUR_REF_ID&token=0&mobile=" + UserInfoManger.getUserInfo().mobilePhone);
                intentTrain.putExtra("title", title);
                startActivity(intentTrain);
                break;
            case R.id.rl_travel:
                title = "旅游";
                Intent intentTravel = new Intent(getActivity(), H5Activity.class);
                intentTravel.putExtra("url", "https://m.ly.com/guoneiyou/?refid=YOUR_REF_ID");
                intentTravel.putExtra("title", title);
                startActivity(intentTravel);
                break;
            // Any id other than the four rows shows a toast saying the feature is still being
            // developed and opens nothing.
            default:
                ToastManager.getInstance().show("正在开发中，敬请期待");
                return;
        }
    }

    /**
     * Layout resource that must contain bu_toolbar and the four rl_ rows looked up in initViews.
     */
    @Override
    public int getFragmentLayoutId() {
        return R.layout.bussiness_circle_fragment;
    }

}
