/*
 * Observable data-binding model for one person in a carousel. Bindable getters expose the title,
 * sub text and image URL, a binding adapter loads or hides the rounded image, and onClick opens
 * that person's detail screen by oid.
 */
package com.pelnenix.bearing.client.eventguide.guide.viewmodel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.BindingAdapter;

import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.view.RoundedLoadableImageView;

public class PersonCarouselViewModel extends BaseObservable {
    private String title;
    private String subText;
    private String imageUrl;
    private String oid;

    @Bindable
    public String getTitle() {
        return title;
    }

   

    @Bindable
    public String getSubText() {
        return subText;
    }

 

    @Bindable
    public String getImageUrl() {
        return imageUrl;
    }

    

    /**
     * Bound to the imageUrl attribute. A null or empty URL hides the view with GONE instead of
     * loading, so it takes no layout space.
     */
    @BindingAdapter({"imageUrl"})
    public static void loadImage(RoundedLoadableImageView imageView, String imageUrl){
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.loadImage(imageView, imageUrl);
        }else{
            imageView.setVisibility(View.GONE);
        }
    }

    public void onClick(Context context) {
        if(TextUtils.isEmpty(oid)){
            return;
        }

        CompassUriBuilder compassUriBuilder = new CompassUriBuilder();
        compassUriBuilder.encodedPath("nx://detail");

        String tableName = "attendees";
        compassUriBuilder.appendQueryParameter("tableName", tableName);
        compassUriBuilder.appendQueryParameter("oid", oid);

        String url = compassUriBuilder.toString();
        context.startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(context, url));
    }

}
