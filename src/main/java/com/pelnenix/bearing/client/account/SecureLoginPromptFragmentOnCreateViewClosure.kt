/*
 * Click listener that dismisses the secure login prompt fragment it holds.
 */
package com.pelnenix.bearing.client.account

import android.view.View

internal class SecureLoginPromptFragmentOnCreateViewClosure(private val fragment: SecureLoginPromptFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.dismiss()
    }
}
