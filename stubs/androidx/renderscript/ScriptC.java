/*
 * Stand-in for androidx.renderscript.ScriptC: androidx.renderscript (the RenderScript support library) is not
 * served by the package registry. The base class of the ScriptC_* classes generated from .rs kernels; there is
 * no bitcode to load, the generated classes keep their globals in Java fields and run their kernels in Java on
 * the bitmaps the allocations carry in memory.
 */
package androidx.renderscript;

public class ScriptC {

    private final RenderScript mRS;

    /**
     * @param rs      the context the script belongs to
     * @param resName the name of the .rs file the script was generated from
     */
    protected ScriptC(RenderScript rs, String resName) {
        if (rs == null) {
            throw new IllegalArgumentException("RenderScript may not be null");
        }
        rs.validate();
        mRS = rs;
    }

    /** The context the script was created with; throws once it has been destroyed. */
    protected RenderScript getRenderScript() {
        mRS.validate();
        return mRS;
    }
}
