/*
 * Switches between a loading layout and an error layout, and sets the widget's own visibility on
 * each switch. Tapping the retry text calls the LoadListener from setRetryListener. Two flags
 * persist across calls: playerStyle selects the player variants of the error images, and
 * imageHidden keeps the error image gone. The network-error message also depends on connectivity
 * checked at display time.
 */
package com.qihoo.baodian.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.baodian.R;
import com.qihoo.util.NetworkUtils;

/**
 * 网络错误提示视图，也可显示加载中状态
 */
public class NetWorkErrorWidget extends FrameLayout {

    private LinearLayout errorLayout = null;// 网络错误提示界面
    private LinearLayout loadingLayout = null;
    private TextView retryText = null;
    private ImageView errorImage = null;
    
    LoadListener retryListener;

    private TextView messageText = null;

    private boolean playerStyle = false;
    private boolean imageHidden = false;

    public NetWorkErrorWidget(Context context) {
        super(context);
        initViews();
    }

    public NetWorkErrorWidget(Context context, AttributeSet attrs){
        super(context, attrs);
        initViews();
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.network_unreachable_layout, this);

        // Only falls back to common_bg when no background came from XML or code.
        if (getBackground() == null) {
            setBackgroundColor(getResources().getColor(R.color.common_bg));
        }
        errorLayout = (LinearLayout)findViewById(R.id.network_unreachable_layout);
        loadingLayout = (LinearLayout)findViewById(R.id.network_loading_layout);

        retryText = (TextView) findViewById(R.id.rerty_click_text);
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener a tap does nothing, and the widget never switches itself to the
                // loading state.
                if (retryListener != null){
                    retryListener.onLoad();
                }
            }
        });
        errorImage = (ImageView) findViewById(R.id.errorImage);
        messageText = (TextView)findViewById(R.id.rerty_message_text);
    }
    public final void showLoading(){
        setVisibility(View.VISIBLE);
        // The two layouts are looked up by id and handled as possibly absent. The other views
        // found in initViews are used without this check.
        if(loadingLayout != null){
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if(errorLayout != null){
            errorLayout.setVisibility(View.GONE);
        }
    }

    public final void setMessage(int resId){
        messageText.setText(resId);
    }

    public final void setRetryListener(LoadListener listener){
        retryListener = listener;
    }
    public final void hideAll(){
        setVisibility(View.GONE);
        if(loadingLayout != null){
            loadingLayout.setVisibility(View.GONE);
        }
        if(errorLayout != null){
            errorLayout.setVisibility(View.GONE);
        }
    }
    public final void showNetworkError(){
        setVisibility(View.VISIBLE);

        if(loadingLayout != null){
            loadingLayout.setVisibility(View.GONE);
        }

        if(errorLayout != null){
            errorLayout.setVisibility(View.VISIBLE);
        }

        // After hideErrorImage() the image stays gone. Otherwise the image is made visible again
        // and replaced, which overwrites the image set by setPlayerStyle().
        if (!imageHidden) {
            errorImage.setVisibility(View.VISIBLE);
            errorImage.setImageResource(playerStyle ? R.mipmap.network_unreachable_player : R.mipmap.network_unreachable);
        }
        // Connectivity is checked at the moment of display: with a network the message is
        // network_unKnow, without one it is without_network.
        boolean networkState = NetworkUtils.isNetworkAvailable(getContext());
        messageText.setText(networkState ? R.string.network_unKnow : R.string.without_network);
        retryText.setText(R.string.click_refresh);
    }

    public final void showLoadFailed(){
        setVisibility(View.VISIBLE);

        if(loadingLayout != null){
            loadingLayout.setVisibility(View.GONE);
        }

        if(errorLayout != null){
            errorLayout.setVisibility(View.VISIBLE);
        }

        if (!imageHidden) {
            errorImage.setVisibility(View.VISIBLE);
            errorImage.setImageResource(playerStyle ? R.mipmap.load_fail_player : R.mipmap.load_fail);
        }
        // Unlike showNetworkError, the message is fixed and does not depend on connectivity.
        messageText.setText(R.string.load_fail);
        retryText.setText(R.string.click_refresh);
     }

    public final void setPlayerStyle(){
        // The flag affects images picked by later show calls. The background, image and message
        // changes apply at once and do not touch visibility.
        this.playerStyle = true;
        setBackgroundColor(Color.BLACK);
        errorImage.setImageResource(R.mipmap.load_fail_player);

        messageText.setTextColor(getResources().getColor(R.color.gray));
        messageText.setText(R.string.load_fail);
    }

    public final void hideErrorImage() {
        // No method clears this flag, so the image stays hidden in every later error state.
        imageHidden = true;
        errorImage.setVisibility(View.GONE);
    }
}
