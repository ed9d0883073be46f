/*
 * Stand-in for androidx.renderscript.RenderScript: androidx.renderscript (the RenderScript support library) is
 * not served by the package registry. There is no native RenderScript runtime here: allocations carry their
 * bitmaps in memory, and the kernels of the generated ScriptC_* classes run in Java. Only the members the app
 * uses are present.
 */
package androidx.renderscript;

import android.content.Context;

public class RenderScript {

    private boolean mDestroyed;

    private RenderScript() {
    }

    /** Creates a RenderScript context; a null context is refused. */
    public static RenderScript create(Context ctx) {
        if (ctx == null) {
            throw new IllegalArgumentException("Context may not be null");
        }
        return new RenderScript();
    }

    /** Destroys this context; objects can no longer be created with it. */
    public void destroy() {
        mDestroyed = true;
    }

    /** Throws, like the library's RSInvalidStateException, once the context has been destroyed. */
    void validate() {
        if (mDestroyed) {
            throw new IllegalStateException("Calling RS with no Context active.");
        }
    }
}
