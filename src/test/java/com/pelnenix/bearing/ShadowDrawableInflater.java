package com.pelnenix.bearing;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's part in inflating the framework's own drawables (e.g. a ProgressBar's AnimationScaleListDrawable) for
 * Resources made with the public constructor, as the app's ResourceProxy is: on a device their class loader is the
 * boot class loader that holds the framework; under Robolectric the JVM's system class loader would load the
 * framework classes a second time, outside Robolectric's sandbox. Registered in robolectric.properties.
 */
@Implements(DrawableInflater.class)
public class ShadowDrawableInflater {

    @Implementation
    protected Drawable inflateFromClass(String className) {
        try {
            // Loading through DrawableInflater's own loader keeps the class inside the sandbox.
            // The class needs a public no-argument constructor.
            return Class.forName(className, true, DrawableInflater.class.getClassLoader()).asSubclass(Drawable.class)
                    .getConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            // A missing class, a failed constructor and a class that is not a Drawable all surface
            // as an InflateException that keeps the cause.
            throw new android.view.InflateException("Error inflating class " + className, e);
        }
    }
}
