/*
 * Binds a countdown view model to four included unit layouts, pushing a value string and a label
 * string into each unit binding. Dirty bits record what changed: 0x1, 0x2, 0x4 and 0x8 for the
 * unit bindings, 0x10 for the view model as a whole, 0x20 through 0x1000 for its eight properties,
 * and 0x2000 for a full refresh. setViewModel and onFieldChange only set bits and request a
 * rebind. executeBindings takes and clears the bits under the lock, calls only the getters whose
 * bits are set, hands the strings to the units, and then runs each unit's own pending bindings.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class EventCountdownLayoutBindingImpl extends EventCountdownLayoutBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The size of 6 matches the six binding slots: slot 0 is the root layout, slots 1 to 4 are
        // the included units, and slot 5 is the text view registered by id below.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(6);
        // The same unit layout is included four times under the root (index 0), and the copies
        // fill slots 1 to 4 in that order.
        sIncludes.setIncludes(0, 
            new String[] {"event_countdown_unit", "event_countdown_unit", "event_countdown_unit", "event_countdown_unit"},
            new int[] {1, 2, 3, 4},
            new int[] {com.pelnenix.bearing.R.layout.event_countdown_unit, com.pelnenix.bearing.R.layout.event_countdown_unit,
                com.pelnenix.bearing.R.layout.event_countdown_unit, com.pelnenix.bearing.R.layout.event_countdown_unit});
        sViewsWithIds = new android.util.SparseIntArray();
        // This view has no expression of its own, but mapping its id puts it in slot 5 so the
        // superclass receives a reference to it.
        sViewsWithIds.put(com.pelnenix.bearing.R.id.countdown_starting_in, 5);
    }

    public EventCountdownLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree once and fills a 6-element array that the private
        // constructor unpacks by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private EventCountdownLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 5 reserves observer slots 0 to 4, which are exactly the cases
        // handled in onFieldChange.
        super(bindingComponent, root, 5
            , (com.pelnenix.bearing.databinding.EventCountdownUnitBinding) bindings[1]
            , (com.pelnenix.bearing.databinding.EventCountdownUnitBinding) bindings[2]
            , (com.pelnenix.bearing.databinding.EventCountdownUnitBinding) bindings[3]
            , (com.pelnenix.bearing.databinding.EventCountdownUnitBinding) bindings[4]
            , (com.pelnenix.view.StyledTextView) bindings[5]
            , (com.pelnenix.view.StyledConstraintLayout) bindings[0]
            );
        // mapBindings finds views by their tags, so the tag is cleared once the view is captured.
        this.eventCountdownLayout.setTag(null);
        setRootTag(root);
        // invalidateAll sets the full-refresh bit, so the first executeBindings reads every getter
        // and fills every unit.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing is enough because 0x2000 is part of every mask in
                // executeBindings, so it subsumes all the individual bits.
                mDirtyFlags = 0x2000L;
        }
        // Each unit keeps its own dirty flags, so they are refreshed too; otherwise their text
        // views could keep stale text.
        countdownDays.invalidateAll();
        countdownHours.invalidateAll();
        countdownMinutes.invalidateAll();
        countdownSeconds.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A pending change in this binding or in any of the four units counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (countdownDays.hasPendingBindings()) {
            return true;
        }
        if (countdownHours.hasPendingBindings()) {
            return true;
        }
        if (countdownMinutes.hasPendingBindings()) {
            return true;
        }
        if (countdownSeconds.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only id 24 is accepted; any other id returns false and changes nothing.
        boolean variableSet = true;
        // 24: viewModel
        if (24 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.guide.viewmodel.CountdownViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.guide.viewmodel.CountdownViewModel ViewModel) {
        // Moves the observer in slot 4 onto the new view model, so that its change notifications
        // arrive in onFieldChange with localFieldId 4.
        updateRegistration(4, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x10 is in every getter mask, so a new view model re-reads all eight strings.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Each unit gets the same owner, so that the whole countdown observes under one lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        countdownDays.setLifecycleOwner(lifecycleOwner);
        countdownHours.setLifecycleOwner(lifecycleOwner);
        countdownMinutes.setLifecycleOwner(lifecycleOwner);
        countdownSeconds.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the observer slot, and the order is not days, hours, minutes, seconds:
        // days sets 0x1, seconds 0x2, hours 0x4 and minutes 0x8.
        switch (localFieldId) {
            case 0 :
                return onChangeCountdownDays((com.pelnenix.bearing.databinding.EventCountdownUnitBinding) object, fieldId);
            case 1 :
                return onChangeCountdownSeconds((com.pelnenix.bearing.databinding.EventCountdownUnitBinding) object, fieldId);
            case 2 :
                return onChangeCountdownHours((com.pelnenix.bearing.databinding.EventCountdownUnitBinding) object, fieldId);
            case 3 :
                return onChangeCountdownMinutes((com.pelnenix.bearing.databinding.EventCountdownUnitBinding) object, fieldId);
            case 4 :
                return onChangeViewModel((com.pelnenix.bearing.client.eventguide.guide.viewmodel.CountdownViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeCountdownDays(com.pelnenix.bearing.databinding.EventCountdownUnitBinding CountdownDays, int fieldId) {
        // Only a whole-object change (fieldId 0) is recorded; any other property id from the unit
        // returns false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCountdownSeconds(com.pelnenix.bearing.databinding.EventCountdownUnitBinding CountdownSeconds, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCountdownHours(com.pelnenix.bearing.databinding.EventCountdownUnitBinding CountdownHours, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCountdownMinutes(com.pelnenix.bearing.databinding.EventCountdownUnitBinding CountdownMinutes, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Each bindable property id maps to its own bit, and fieldId 0 marks the whole view model; ids
     * that are not listed return false, so no rebind is requested.
     */
    private boolean onChangeViewModel(com.pelnenix.bearing.client.eventguide.guide.viewmodel.CountdownViewModel ViewModel, int fieldId) {
        // whole view model
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // days
        else if (fieldId == 50) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // daysLabel
        else if (fieldId == 14) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // hours
        else if (fieldId == 44) {
            // For example, a change to hours (id 44) sets 0x80, and in executeBindings only the
            // mask 0x2090 contains 0x80, so getHours is the only getter called and
            // countdownHours.setValue the only setter.
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // hoursLabel
        else if (fieldId == 19) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        // minutes
        else if (fieldId == 16) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        // minutesLabel
        else if (fieldId == 46) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        // seconds
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        // secondsLabel
        else if (fieldId == 36) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The snapshot and reset happen under the same lock as the setters. A change that
            // arrives while binding runs sets fresh bits for the next pass and is not wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String daysLabel = null;
        java.lang.String secondsLabel = null;
        com.pelnenix.bearing.client.eventguide.guide.viewmodel.CountdownViewModel viewModel = mViewModel;
        java.lang.String hours = null;
        java.lang.String days = null;
        java.lang.String minutesLabel = null;
        java.lang.String minutes = null;
        java.lang.String seconds = null;
        java.lang.String hoursLabel = null;

        // 0x3ff0 spans 0x10 through 0x2000, so a pass triggered only by unit bits 0x1 to 0x8 skips
        // every getter.
        if ((dirtyFlags & 0x3ff0L) != 0) {


                // With a null view model every string stays null, and the units still receive
                // those nulls wherever a mask matches.
                if (viewModel != null) {
                    // Each mask is the full-refresh bit, the whole-view-model bit and the
                    // property's own bit; for example, 0x2050 is 0x2000 plus 0x40 (daysLabel) plus
                    // 0x10.
                    if ((dirtyFlags & 0x2050L) != 0) {
                        // read viewModel.daysLabel
                        daysLabel = viewModel.getDaysLabel();
                    }
                    if ((dirtyFlags & 0x3010L) != 0) {
                        // read viewModel.secondsLabel
                        secondsLabel = viewModel.getSecondsLabel();
                    }
                    if ((dirtyFlags & 0x2090L) != 0) {
                        // read viewModel.hours
                        hours = viewModel.getHours();
                    }
                    if ((dirtyFlags & 0x2030L) != 0) {
                        // read viewModel.days
                        days = viewModel.getDays();
                    }
                    if ((dirtyFlags & 0x2410L) != 0) {
                        // read viewModel.minutesLabel
                        minutesLabel = viewModel.getMinutesLabel();
                    }
                    if ((dirtyFlags & 0x2210L) != 0) {
                        // read viewModel.minutes
                        minutes = viewModel.getMinutes();
                    }
                    if ((dirtyFlags & 0x2810L) != 0) {
                        // read viewModel.seconds
                        seconds = viewModel.getSeconds();
                    }
                    if ((dirtyFlags & 0x2110L) != 0) {
                        // read viewModel.hoursLabel
                        hoursLabel = viewModel.getHoursLabel();
                    }
                }
        }
        // The setters use the same masks as the getters, so a unit is updated only when its string
        // was just read.
        if ((dirtyFlags & 0x2030L) != 0) {

            this.countdownDays.setValue(days);
        }
        if ((dirtyFlags & 0x2050L) != 0) {

            this.countdownDays.setLabel(daysLabel);
        }
        if ((dirtyFlags & 0x2090L) != 0) {

            this.countdownHours.setValue(hours);
        }
        if ((dirtyFlags & 0x2110L) != 0) {

            this.countdownHours.setLabel(hoursLabel);
        }
        if ((dirtyFlags & 0x2210L) != 0) {

            this.countdownMinutes.setValue(minutes);
        }
        if ((dirtyFlags & 0x2410L) != 0) {

            this.countdownMinutes.setLabel(minutesLabel);
        }
        if ((dirtyFlags & 0x2810L) != 0) {

            this.countdownSeconds.setValue(seconds);
        }
        if ((dirtyFlags & 0x3010L) != 0) {

            this.countdownSeconds.setLabel(secondsLabel);
        }
        // Running the units' pending bindings here, after their setters, makes the new text appear
        // in this same pass instead of in a later frame.
        executeBindingsOn(countdownDays);
        executeBindingsOn(countdownHours);
        executeBindingsOn(countdownMinutes);
        executeBindingsOn(countdownSeconds);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
