/*
 * Binds a GuideCard to a card layout. It sets the header and footer titles, shows or hides the
 * header and footer, applies the content padding and wires a footer click handler. setCard (or
 * setVariable with id 25) sets dirty bit 0x1, and invalidateAll sets bit 0x2; each then asks the
 * binding framework to rebind. executeBindings takes and clears the flags under the object lock
 * and pushes the card's values to the views whenever either bit is set. It attaches the click
 * listener only when bit 0x2 is set. Footer clicks come back through _internalCallbackOnClick,
 * which forwards them to whatever card is current at click time.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;

public class GuideCardBaseBindingImpl extends GuideCardBaseBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to binding slots for views that have an id but no binding expression.
        // Slots 6 and 7 become the divider and footer icon passed to the superclass.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.card_header_divider, 6);
        sViewsWithIds.put(R.id.card_footer_icon, 7);
    }

    /**
     * Bit 0x1 means a new card and bit 0x2 means a full invalidation. The -1 start value is
     * replaced by invalidateAll in the constructor.
     */
    private long mDirtyFlags = -1L;

    /**
     * A single listener instance with source id 1, so every footer click arrives at
     * _internalCallbackOnClick.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback5;

    public GuideCardBaseBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and fills an 8-slot array, using sViewsWithIds for
        // the slots found by id. The private constructor then casts each slot to its view type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private GuideCardBaseBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[0]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.RelativeLayout) bindings[1]
            , (com.pelnenix.view.StyledView) bindings[6]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the tags that mapBindings used to locate these views. The divider and footer icon
        // were found by id and are not touched.
        this.cardContainer.setTag(null);
        this.cardContent.setTag(null);
        this.cardFooter.setTag(null);
        this.cardFooterTitle.setTag(null);
        this.cardHeader.setTag(null);
        this.cardHeaderTitle.setTag(null);
        setRootTag(root);
        // listeners
        mCallback5 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        // Marks everything dirty so that the first executeBindings reads the card and also
        // attaches the footer listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Bit 0x2 alone already passes both 0x3 checks, so a
                // pending 0x1 is not lost.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from any setter or invalidateAll until executeBindings clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 25 is the card variable id. Any other id returns false so the caller knows this binding
        // did not take it.
        if (25 == variableId) {
            setCard((com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setCard(@Nullable com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard Card) {
        this.mCard = Card;
        synchronized(this) {
            // Locked because executeBindings reads and clears the flags under the same monitor.
            // ORing keeps a pending 0x2.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshotting and clearing under the lock means a setCard that arrives during binding
            // sets a fresh bit and gets another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int cardPaddingLeft = 0;
        int cardPaddingTop = 0;
        int cardPaddingRight = 0;
        int cardPaddingBottom = 0;
        java.lang.String cardHeaderText = null;
        java.lang.String cardFooterText = null;
        boolean cardShowHeaderView = false;
        boolean cardShowFooterView = false;
        com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard card = mCard;

        if ((dirtyFlags & 0x3L) != 0) {



                // With no card, both strings stay null and all paddings stay 0. The header and
                // footer are then hidden and the content padding is zeroed.
                if (card != null) {
                    // read card.paddingRight
                    cardPaddingRight = card.getPaddingRight();
                    // read card.paddingBottom
                    cardPaddingBottom = card.getPaddingBottom();
                    // read card.paddingLeft
                    cardPaddingLeft = card.getPaddingLeft();
                    // read card.header
                    cardHeaderText = card.getHeader();
                    // read card.paddingTop
                    cardPaddingTop = card.getPaddingTop();
                    // read card.footer
                    cardFooterText = card.getFooter();
                }


                // read !TextUtils.isEmpty(card.header)
                cardShowHeaderView = !android.text.TextUtils.isEmpty(cardHeaderText);
                // read !TextUtils.isEmpty(card.footer)
                cardShowFooterView = !android.text.TextUtils.isEmpty(cardFooterText);
        }
        // For example, header "" and footer "More" give a hidden header and a visible footer
        // titled "More".
        if ((dirtyFlags & 0x3L) != 0) {

            com.pelnenix.bearing.client.util.BindingAdaptersKt.setViewPaddingLeft(this.cardContent, cardPaddingLeft);
            com.pelnenix.bearing.client.util.BindingAdaptersKt.setViewPaddingTop(this.cardContent, cardPaddingTop);
            com.pelnenix.bearing.client.util.BindingAdaptersKt.setViewPaddingRight(this.cardContent, cardPaddingRight);
            com.pelnenix.bearing.client.util.BindingAdaptersKt.setViewPaddingBottom(this.cardContent, cardPaddingBottom);
            com.pelnenix.bearing.client.util.BindingAdaptersKt.setViewVisibility(this.cardFooter, cardShowFooterView);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cardFooterTitle, cardFooterText);
            com.pelnenix.bearing.client.util.BindingAdaptersKt.setViewVisibility(this.cardHeader, cardShowHeaderView);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cardHeaderTitle, cardHeaderText);
        }
        if ((dirtyFlags & 0x2L) != 0) {

            // Attached only on a full invalidation, not on every card change. The callback reads
            // mCard at click time, so a new card needs no new listener.
            this.cardFooter.setOnClickListener(mCallback5);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // card != null
        boolean cardJavaLangObjectNull = false;
        // card
        com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard card = mCard;



        // mCard is read once into a local, so a concurrent setCard cannot null it between the
        // check and the call. A click with no card does nothing.
        cardJavaLangObjectNull = (card) != (null);
        if (cardJavaLangObjectNull) {


            card.onFooterClick(callbackArg_0);
        }
    }
}
