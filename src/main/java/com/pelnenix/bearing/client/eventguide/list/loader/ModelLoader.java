/*
 * On reset, this BaseModelLoader cancels any running load, closes the cursor of the model it was
 * holding and clears that model. A later start then has no cached model to hand back.
 */
package com.pelnenix.bearing.client.eventguide.list.loader;

import android.content.Context;

import androidx.annotation.Nullable;

public class ModelLoader extends BaseModelLoader {
    @SuppressWarnings("unused")
    private static final String TAG = "ModelLoader"; 
    
    public ModelLoader(Context context, @Nullable CursorModel<?> model) {
        super(context, model);
    }
    
    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        CursorModel<?> model = getOngoingModel();
        if (model != null && model.hasCursor()) {
            model.closeCursor();
        }
        setOngoingModel(null);
    }

}
