/*
 * Builds a star-rating prompt view that shows the app icon and a bolded app name, plus five star
 * images driven by touches on a bar, and cancel and rate buttons that delegate to CommonAds. A
 * touch is turned into a star count, which setXStar draws and then passes to changeInterface.
 * changeInterface rewires the rate button: three or fewer stars open the thank-you view, and more
 * stars call CommonAds.rateUs. resizeEqualy gives all three text views one shared maximum size and
 * stores it in auxMax, which the thank-you view later receives as its own cap.
 */
package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;

import java.util.ArrayList;

public class RateUs extends LinearLayout {

    TextView mainText;
    TextView cancel;
    TextView rate;
    ImageView star1;
    ImageView star2;
    ImageView star3;
    ImageView star4;
    ImageView star5;
    ConstraintLayout seekBar;
    ArrayList<TextView> textViews = new ArrayList<>();
    /**
     * Last star count drawn. It starts at 0, so the first touch giving 1 or more always redraws,
     * while a touch giving 0 is ignored.
     */
    int lastX  = 0;
    /**
     * Holds the smallest text size in px found by the latest resizeEqualy call; 9999 is a sentinel
     * larger than any real size.
     */
    float auxMax = 9999;

    public RateUs(@NonNull Context context, Activity activity) {

        super(context);

        initView(activity);

    }

    private void initView(Activity activity) {
        View view = inflate(getContext() , R.layout.rateus,null);

        View aux = view.findViewById(R.id.view);
        // A no-op listener makes the view clickable, so taps on it are consumed here instead of
        // reaching views underneath.
        aux.setOnClickListener(v->{});

        try {
            // If the package lookup fails, the icon view keeps whatever image the layout gave it.
            Drawable icon = getContext().getPackageManager().getApplicationIcon(getContext().getPackageName());
            ((ImageView)view.findViewById(R.id.icon)).setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        View cardView = view.findViewById(R.id.cardView);
        cardView.setOnClickListener(v->{});

        String nameToBold = String.format(getResources().getString(R.string.disfrutando), getApplicationName(getContext()));

        String string = nameToBold +  "\n"  + getResources().getString(R.string.vota);
        SpannableStringBuilder str = new SpannableStringBuilder(string);
        // Only the formatted first line is bold; the newline and the second string stay in normal
        // weight.
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, nameToBold.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mainText = view.findViewById(R.id.mainText);
        cancel = view.findViewById(R.id.cancel);
        rate = view.findViewById(R.id.rate);
        star1 = view.findViewById(R.id.star1);
        star2 = view.findViewById(R.id.star2);
        star3 = view.findViewById(R.id.star3);
        star4 = view.findViewById(R.id.star4);
        star5 = view.findViewById(R.id.star5);
        seekBar = view.findViewById(R.id.seekBar);

        mainText.setText(str);

        star5.setImageResource(R.drawable.emptystar);
        star4.setImageResource(R.drawable.emptystar);
        star3.setImageResource(R.drawable.emptystar);
        star2.setImageResource(R.drawable.emptystar);
        star1.setImageResource(R.drawable.emptystar);
        seekBar.setEnabled(true);

        // Maps the touch position along the bar to a star count
        seekBar.setOnTouchListener((v, event) -> {
            float touchX = event.getX();
            float barWidth = seekBar.getWidth();
            // This works out to x = floor(5*touchX/width) + 1 for non-negative touches. A touch at
            // 10% of the width gives 1, at 50% gives 3 (3.5 truncated), and from 80% up to the
            // edge gives 5. A touch at or past the right edge gives 6 or more, which matches no
            // case in setXStar, so only star1 is filled.
            double fraction = touchX/barWidth + 0.2;
            int x = (int) (5*fraction);
            setXStar(x, activity);
            // Returning true consumes the down event, so the listener keeps receiving move events
            // and the stars follow a drag.
            return true;
        });

        cancel.setOnClickListener(v -> {
            CommonAds.setContadorRateUs(getContext(), -3);
            CommonAds.hideRateUs();
        });

        // This first listener only hides the view; changeInterface replaces it once a star count
        // is chosen.
        rate.setOnClickListener(v -> {
            CommonAds.hideRateUs();
        });

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(mainText, 10, 30, 1,
                TypedValue.COMPLEX_UNIT_SP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(rate, 10, 30, 1,
                TypedValue.COMPLEX_UNIT_SP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(cancel, 10, 30, 1,
                TypedValue.COMPLEX_UNIT_SP);

        textViews.clear();
        textViews.add(mainText);
        textViews.add(rate);
        textViews.add(cancel);

        // The listener removes itself so it runs once, after the first layout, when autosize has
        // produced real text sizes to compare.
        rate.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        rate.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        resizeEqualy(textViews);
                    }
                });
        addView(view);

    }

    /**
     * Redraws only when the count changes, which avoids reloading images and resetting listeners
     * on every move event. All stars are cleared before the chosen ones are filled.
     */
    private void setXStar(int x, Activity activity) {

        if(x==lastX){
            return;
        }
        lastX = x;

        star5.setImageResource(R.drawable.emptystar);
        star4.setImageResource(R.drawable.emptystar);
        star3.setImageResource(R.drawable.emptystar);
        star2.setImageResource(R.drawable.emptystar);
        star1.setImageResource(R.drawable.emptystar);

        // The switch fills stars 2 through x, and star1 is filled after it for every x, so any
        // count from 1 to 5 shows that many full stars.
        switch (x){
            case 1:
                break;
            case 2:
                star2.setImageResource(R.drawable.fullstar);
                break;
            case 3:
                star3.setImageResource(R.drawable.fullstar);
                star2.setImageResource(R.drawable.fullstar);
                break;
            case 4:
                star4.setImageResource(R.drawable.fullstar);
                star3.setImageResource(R.drawable.fullstar);
                star2.setImageResource(R.drawable.fullstar);
                break;
            case 5:
                star5.setImageResource(R.drawable.fullstar);
                star4.setImageResource(R.drawable.fullstar);
                star3.setImageResource(R.drawable.fullstar);
                star2.setImageResource(R.drawable.fullstar);
                break;
        }

        star1.setImageResource(R.drawable.fullstar);
        changeInterface(x, activity);
    }

    /**
     * Both branches set the same texts. Only the rate listener differs: for 3 or fewer it hides
     * this view and shows the thank-you view capped at auxMax truncated to int; for more it calls
     * CommonAds.rateUs and then hides. Each call replaces the previous listener.
     */
    private void changeInterface(int x, Activity activity) {

        mainText.setText(getResources().getText(R.string.onrate));

        if(x<=3){
            rate.setText(getResources().getText(R.string.enviar));
            rate.setOnClickListener(v->{

                CommonAds.hideRateUs();
                CommonAds.thanksShowRateUs(activity, (int) auxMax);
            });
            cancel.setText(getResources().getText(R.string.cancel));
        }else{
            rate.setText(R.string.enviar);
            rate.setOnClickListener(v->{
                CommonAds.rateUs(getContext());
                CommonAds.hideRateUs();
            });
            cancel.setText(getResources().getText(R.string.cancel));
        }
        // The texts just changed, so the shared size cap is computed again.
        resizeEqualy(textViews);
    }

    /**
     * Caps every view at the smallest current text size and stores it in auxMax. For example,
     * sizes 40, 33.5 and 52 px give a range of 10 to 33 px, as getTextSize is in px. The cap must
     * stay above the 10 px minimum, or autosize rejects the range.
     */
    public void resizeEqualy(ArrayList<TextView> list){
        // Resetting first keeps a larger earlier minimum from carrying over. With an empty list
        // the value stays 9999.
        auxMax = 9999f;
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

    /**
     * labelRes is 0 when the label was set as a literal, so nonLocalizedLabel is used. Otherwise
     * the resource is resolved, which gives the localized name.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }
}
