/*
 * Builds the thank-you view shown after a low rating: it inflates its layout, shows the app icon,
 * and caps the message and accept text at the px size passed by the caller. After the first layout
 * it sets both views to one shared cap, and the accept button hides the view through
 * CommonAds.thanksHideRateUs.
 */
package com.ads.server.toptrendingapps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import java.util.ArrayList;

public class ThanksForRate extends LinearLayout {

    TextView mainText;
    TextView aceptar;

    ArrayList<TextView> textViews = new ArrayList<>();

    /**
     * auxMax is a px size used as the autosize maximum, so this text starts no larger than the
     * rating view's text.
     */
    public ThanksForRate(Context context, int auxMax) {
        super(context);
        initView(auxMax);
    }

    private void initView(int auxMax) {
        View view = inflate(getContext() , R.layout.thanksforrate,null);

        View aux = view.findViewById(R.id.view);
        // A no-op listener makes the backdrop clickable, consuming taps so they don't reach views
        // underneath.
        aux.setOnClickListener(v->{
        });
        try {
            Drawable icon = getContext().getPackageManager().getApplicationIcon(getContext().getPackageName());
            ((ImageView)view.findViewById(R.id.icon)).setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
    }

        View cardView = view.findViewById(R.id.cardView);
        cardView.setOnClickListener(v->{
        });

        aceptar = view.findViewById(R.id.aceptar);
        mainText = view.findViewById(R.id.mainText);

        // Units are px here because the cap comes from getTextSize, which reports px.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(mainText, 10, auxMax,
                1,TypedValue.COMPLEX_UNIT_PX);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(aceptar, 10, auxMax,
                1,TypedValue.COMPLEX_UNIT_PX);

        textViews.clear();
        textViews.add(mainText);
        textViews.add(aceptar);

        // A one-shot listener, removed on its first call, so the sizes are equalized once after
        // autosize has laid out both views.
        aceptar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        aceptar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        resizeEqualy(textViews);
                    }
                });
        aceptar.setOnClickListener(v -> {
            CommonAds.thanksHideRateUs();
        });
        addView(view);
    }

    /**
     * Uses the same minimum-size logic as the rating view, but keeps the minimum in a local
     * variable instead of a field.
     */
    public void resizeEqualy(ArrayList<TextView> list){
        float auxMax = 9999f;
        for(int i=0; i<list.size(); i++){
            if(list.get(i).getTextSize()<auxMax){
                auxMax= list.get(i).getTextSize();
            }
        }
        for(int i=0; i<list.size(); i++){
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(list.get(i), 10, (int) auxMax, 1,
                    TypedValue.COMPLEX_UNIT_PX);
        }
    }
}
