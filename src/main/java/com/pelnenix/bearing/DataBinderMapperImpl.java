/*
 * Maps Android layout resource ids to data binding classes and back, and maps numeric
 * binding-variable ids to their names. A static SparseIntArray turns each of 36 layout resource
 * ids into a dense local number from 1 to 36. getDataBinder switches on that number, checks the
 * root view's tag string and constructs the matching BindingImpl. getLayoutId goes the other way,
 * from the same tag string back to the resource id, through the HashMap in InnerLayoutIdLookup.
 * convertBrIdToString reads InnerBrLookup, and collectDependencies returns one more mapper from
 * the androidx base adapters package; each table is filled in a static initializer when its class
 * is first loaded.
 */
package com.pelnenix.bearing;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.databinding.AppointmentDetailRowAttendeesBindingImpl;
import com.pelnenix.bearing.databinding.AttendeeChipLayoutBindingImpl;
import com.pelnenix.bearing.databinding.AttendeePickerLayoutBindingImpl;
import com.pelnenix.bearing.databinding.AttendeesListItemBindingImpl;
import com.pelnenix.bearing.databinding.DialogEditCustomScheduleEventBindingImpl;
import com.pelnenix.bearing.databinding.EventCountdownLayoutBindingImpl;
import com.pelnenix.bearing.databinding.EventCountdownUnitBindingImpl;
import com.pelnenix.bearing.databinding.EventLockupLayoutBindingImpl;
import com.pelnenix.bearing.databinding.GuideCardBaseBindingImpl;
import com.pelnenix.bearing.databinding.GuideCardContactVerticalBindingImpl;
import com.pelnenix.bearing.databinding.GuideCardFeaturedSponsorsItemBindingImpl;
import com.pelnenix.bearing.databinding.GuideCardPersonBaseBindingImpl;
import com.pelnenix.bearing.databinding.GuideCardPersonVerticalBindingImpl;
import com.pelnenix.bearing.databinding.GuideCardScheduleActionBindingImpl;
import com.pelnenix.bearing.databinding.GuideCardScheduleBaseBindingImpl;
import com.pelnenix.bearing.databinding.GuideCardSimpleHorizontalListItemBindingImpl;
import com.pelnenix.bearing.databinding.GuideCardSimpleTextActionContentBindingImpl;
import com.pelnenix.bearing.databinding.GuideCardSimpleTextButtonContentBindingImpl;
import com.pelnenix.bearing.databinding.GuideCardSimpleTextContentBindingImpl;
import com.pelnenix.bearing.databinding.GuideCardSimpleVerticalListItemBindingImpl;
import com.pelnenix.bearing.databinding.InvitationsListItemBindingImpl;
import com.pelnenix.bearing.databinding.ListItemMyContactPendingContactBindingImpl;
import com.pelnenix.bearing.databinding.LoginPromptBindingImpl;
import com.pelnenix.bearing.databinding.MeListItemBindingImpl;
import com.pelnenix.bearing.databinding.MoreListItemBindingImpl;
import com.pelnenix.bearing.databinding.NaxGuideLayoutBindingImpl;
import com.pelnenix.bearing.databinding.QuickLinkItemBindingImpl;
import com.pelnenix.bearing.databinding.QuickLinksLayoutBindingImpl;
import com.pelnenix.bearing.databinding.SecureLoginPromptBindingImpl;
import com.pelnenix.bearing.databinding.SocialPostActivityBindingImpl;
import com.pelnenix.bearing.databinding.SocialPostPhotoFragmentBindingImpl;
import com.pelnenix.bearing.databinding.ViewAppointmentDetailMainSectionBindingImpl;
import com.pelnenix.bearing.databinding.ViewLaunchButtonBindingImpl;
import com.pelnenix.bearing.databinding.ViewMeHeaderBindingImpl;
import com.pelnenix.bearing.databinding.ViewPersonCarouselHorizontalBindingImpl;
import com.pelnenix.bearing.databinding.ViewPersonCarouselVerticalBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keys are R.layout resource ids and values are the local case numbers used by the switch in
   * getDataBinder. The initial capacity of 36 equals the number of entries put below. Any layout
   * absent here reads as 0, which getDataBinder treats as not handled by this mapper.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(36);

  static {
    // Local numbers start at 1 rather than 0 because SparseIntArray.get returns 0 for a missing
    // key, so 0 must stay free to mean an unknown layout. Each number here must equal the case
    // label whose tag check and constructor belong to the same layout. Adding a layout therefore
    // means a put here, a case in getDataBinder and a tag entry in InnerLayoutIdLookup.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.appointment_detail_row_attendees, 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.attendee_chip_layout, 2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.attendee_picker_layout, 3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.attendees_list_item, 4);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_edit_custom_schedule_event, 5);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.event_countdown_layout, 6);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.event_countdown_unit, 7);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.event_lockup_layout, 8);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guide_card_base, 9);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guide_card_contact_vertical, 10);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guide_card_featured_sponsors_item, 11);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guide_card_person_base, 12);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guide_card_person_vertical, 13);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guide_card_schedule_action, 14);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guide_card_schedule_base, 15);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guide_card_simple_horizontal_list_item, 16);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guide_card_simple_text_action_content, 17);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guide_card_simple_text_button_content, 18);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guide_card_simple_text_content, 19);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guide_card_simple_vertical_list_item, 20);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.invitations_list_item, 21);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_my_contact_pending_contact, 22);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.login_prompt, 23);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.me_list_item, 24);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.more_list_item, 25);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nax_guide_layout, 26);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.quick_link_item, 27);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.quick_links_layout, 28);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.secure_login_prompt, 29);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.social_post_activity, 30);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.social_post_photo_fragment, 31);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_appointment_detail_main_section, 32);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_launch_button, 33);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_me_header, 34);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_person_carousel_horizontal, 35);
    // The highest local number, 36, is also the capacity used for this array and for the tag map
    // in InnerLayoutIdLookup.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_person_carousel_vertical, 36);
  }

  /**
   * Returns the binding for a single root view inflated from layoutId, or null when the layout is
   * not one of the 36 in the lookup. The view's tag must be exactly the string "layout/<name>_0"
   * for that layout; otherwise an exception is thrown rather than a binding being built over a
   * view from some other layout.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.login_prompt reads back 23, while the id of a layout not registered
    // above reads back the SparseIntArray default of 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the id is known to be registered, so views of unregistered
      // layouts are never required to carry a tag.
      final Object tag = view.getTag();
      // A null tag fails here with a plain RuntimeException before the switch, because no case
      // could match its expected string against it.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // There is no default branch: the lookup only produces values 1 to 36, each has a case, and
      // each case either returns or throws, so control reaches the final return null only when the
      // lookup gave 0.
      switch(localizedLayoutId) {
        case  1: {
          // Calling equals on the literal works for any tag type: a non-String tag, or a String
          // for another layout such as "layout/me_list_item_0", compares false and reaches the
          // throw below.
          if ("layout/appointment_detail_row_attendees_0".equals(tag)) {
            return new AppointmentDetailRowAttendeesBindingImpl(component, view);
          }
          // The message includes the received tag, so a view from a different layout passed with
          // this layoutId shows up in the exception text.
          throw new IllegalArgumentException("The tag for appointment_detail_row_attendees is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/attendee_chip_layout_0".equals(tag)) {
            return new AttendeeChipLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for attendee_chip_layout is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/attendee_picker_layout_0".equals(tag)) {
            return new AttendeePickerLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for attendee_picker_layout is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/attendees_list_item_0".equals(tag)) {
            return new AttendeesListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for attendees_list_item is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/dialog_edit_custom_schedule_event_0".equals(tag)) {
            return new DialogEditCustomScheduleEventBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_edit_custom_schedule_event is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/event_countdown_layout_0".equals(tag)) {
            return new EventCountdownLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for event_countdown_layout is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/event_countdown_unit_0".equals(tag)) {
            return new EventCountdownUnitBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for event_countdown_unit is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/event_lockup_layout_0".equals(tag)) {
            return new EventLockupLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for event_lockup_layout is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/guide_card_base_0".equals(tag)) {
            return new GuideCardBaseBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for guide_card_base is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/guide_card_contact_vertical_0".equals(tag)) {
            return new GuideCardContactVerticalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for guide_card_contact_vertical is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/guide_card_featured_sponsors_item_0".equals(tag)) {
            return new GuideCardFeaturedSponsorsItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for guide_card_featured_sponsors_item is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/guide_card_person_base_0".equals(tag)) {
            return new GuideCardPersonBaseBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for guide_card_person_base is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/guide_card_person_vertical_0".equals(tag)) {
            return new GuideCardPersonVerticalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for guide_card_person_vertical is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/guide_card_schedule_action_0".equals(tag)) {
            return new GuideCardScheduleActionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for guide_card_schedule_action is invalid. Received: " + tag);
        }
        case  15: {
          if ("layout/guide_card_schedule_base_0".equals(tag)) {
            return new GuideCardScheduleBaseBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for guide_card_schedule_base is invalid. Received: " + tag);
        }
        case  16: {
          if ("layout/guide_card_simple_horizontal_list_item_0".equals(tag)) {
            return new GuideCardSimpleHorizontalListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for guide_card_simple_horizontal_list_item is invalid. Received: " + tag);
        }
        case  17: {
          if ("layout/guide_card_simple_text_action_content_0".equals(tag)) {
            return new GuideCardSimpleTextActionContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for guide_card_simple_text_action_content is invalid. Received: " + tag);
        }
        case  18: {
          if ("layout/guide_card_simple_text_button_content_0".equals(tag)) {
            return new GuideCardSimpleTextButtonContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for guide_card_simple_text_button_content is invalid. Received: " + tag);
        }
        case  19: {
          if ("layout/guide_card_simple_text_content_0".equals(tag)) {
            return new GuideCardSimpleTextContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for guide_card_simple_text_content is invalid. Received: " + tag);
        }
        case  20: {
          if ("layout/guide_card_simple_vertical_list_item_0".equals(tag)) {
            return new GuideCardSimpleVerticalListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for guide_card_simple_vertical_list_item is invalid. Received: " + tag);
        }
        case  21: {
          if ("layout/invitations_list_item_0".equals(tag)) {
            return new InvitationsListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for invitations_list_item is invalid. Received: " + tag);
        }
        case  22: {
          if ("layout/list_item_my_contact_pending_contact_0".equals(tag)) {
            return new ListItemMyContactPendingContactBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_my_contact_pending_contact is invalid. Received: " + tag);
        }
        // Traced example: layoutId R.layout.login_prompt gives 23 from the lookup, the tag
        // "layout/login_prompt_0" matches below, and a LoginPromptBindingImpl is built from
        // component and view.
        case  23: {
          if ("layout/login_prompt_0".equals(tag)) {
            return new LoginPromptBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for login_prompt is invalid. Received: " + tag);
        }
        case  24: {
          if ("layout/me_list_item_0".equals(tag)) {
            return new MeListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for me_list_item is invalid. Received: " + tag);
        }
        case  25: {
          if ("layout/more_list_item_0".equals(tag)) {
            return new MoreListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for more_list_item is invalid. Received: " + tag);
        }
        case  26: {
          if ("layout/nax_guide_layout_0".equals(tag)) {
            return new NaxGuideLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nax_guide_layout is invalid. Received: " + tag);
        }
        case  27: {
          if ("layout/quick_link_item_0".equals(tag)) {
            return new QuickLinkItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for quick_link_item is invalid. Received: " + tag);
        }
        case  28: {
          if ("layout/quick_links_layout_0".equals(tag)) {
            return new QuickLinksLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for quick_links_layout is invalid. Received: " + tag);
        }
        case  29: {
          if ("layout/secure_login_prompt_0".equals(tag)) {
            return new SecureLoginPromptBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for secure_login_prompt is invalid. Received: " + tag);
        }
        case  30: {
          if ("layout/social_post_activity_0".equals(tag)) {
            return new SocialPostActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for social_post_activity is invalid. Received: " + tag);
        }
        case  31: {
          if ("layout/social_post_photo_fragment_0".equals(tag)) {
            return new SocialPostPhotoFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for social_post_photo_fragment is invalid. Received: " + tag);
        }
        case  32: {
          if ("layout/view_appointment_detail_main_section_0".equals(tag)) {
            return new ViewAppointmentDetailMainSectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_appointment_detail_main_section is invalid. Received: " + tag);
        }
        case  33: {
          if ("layout/view_launch_button_0".equals(tag)) {
            return new ViewLaunchButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_launch_button is invalid. Received: " + tag);
        }
        case  34: {
          if ("layout/view_me_header_0".equals(tag)) {
            return new ViewMeHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_me_header is invalid. Received: " + tag);
        }
        case  35: {
          if ("layout/view_person_carousel_horizontal_0".equals(tag)) {
            return new ViewPersonCarouselHorizontalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_person_carousel_horizontal is invalid. Received: " + tag);
        }
        // This is the last case; 36 is the highest value put into INTERNAL_LAYOUT_ID_LOOKUP, so a
        // new layout would take 37 both in the static block and as a new case here.
        case  36: {
          if ("layout/view_person_carousel_vertical_0".equals(tag)) {
            return new ViewPersonCarouselVerticalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_person_carousel_vertical is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layouts the lookup does not know; null here means this mapper has no
    // binding for the id.
    return null;
  }

  /**
   * Takes several root views for one layoutId and reads the tag only from the first of them.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read, since indexing an empty array
    // would throw.
    if(views == null || views.length == 0) {
      return null;
    }
    // This is the same lookup as in the single-view overload, where 0 means the layout is not
    // registered.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // For a registered layout the first view must carry a tag, or a RuntimeException is thrown
      // with the same message as in the single-view path.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverses the tag check in getDataBinder, turning a root view tag such as
   * "layout/quick_link_item_0" back into R.layout.quick_link_item.
   */
  @Override
  public int getLayoutId(String tag) {
    // 0 is returned both for a null tag here and for an unregistered tag below, so callers see one
    // value meaning no such layout.
    if (tag == null) {
      return 0;
    }
    // The first access loads InnerLayoutIdLookup and runs its static block, so the HashMap is
    // built only when a tag lookup is first needed.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // A missing key yields a null Integer, and unboxing null would throw a NullPointerException,
    // so the null check has to come before the conversion to int.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a binding-variable id into its variable name using InnerBrLookup; for example, 24 gives
   * "viewModel" and 0 gives "_all".
   */
  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id with no entry, such as 54 or any negative id, and
    // that null is passed straight back to the caller.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Lists the other mappers to be consulted besides this one; here there is exactly one.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // A capacity of 1 matches the single mapper added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // A new instance of the androidx databinding base adapters mapper is created on each call
    // rather than being kept in a field.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the id-to-name table for binding variables, in a nested class so that it is loaded only
   * when convertBrIdToString first runs.
   */
  private static class InnerBrLookup {
    /**
     * The table holds 54 entries, ids 0 to 53 with no gaps; 55 is only the starting capacity.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(55);

    static {
      // In data binding change notifications, "_all" stands for all properties at once rather than
      // for one named variable.
      sKeys.put(0, "_all");
      sKeys.put(1, "imageVisibility");
      sKeys.put(2, "compact");
      sKeys.put(3, "endDate");
      sKeys.put(4, "seconds");
      sKeys.put(5, "isLastListItem");
      sKeys.put(6, "text");
      sKeys.put(7, "submitButtonEnabled");
      sKeys.put(8, "tag");
      sKeys.put(9, "photoBoxVisibility");
      sKeys.put(10, "assetUrl");
      sKeys.put(11, "submitButtonBackgroundColor");
      sKeys.put(12, "thumbnail");
      sKeys.put(13, "secureViewModel");
      sKeys.put(14, "daysLabel");
      sKeys.put(15, "iconName");
      sKeys.put(16, "minutes");
      sKeys.put(17, "onClickListener");
      sKeys.put(18, "subText");
      sKeys.put(19, "hoursLabel");
      sKeys.put(20, "newScheduleItem");
      sKeys.put(21, "imageSource");
      sKeys.put(22, "submitButtonTextColor");
      sKeys.put(23, "hint");
      sKeys.put(24, "viewModel");
      sKeys.put(25, "card");
      sKeys.put(26, "startDate");
      sKeys.put(27, "reminderAdapter");
      sKeys.put(28, "charCount");
      sKeys.put(29, "clickHandler");
      sKeys.put(30, "userIconUrl");
      sKeys.put(31, "icon");
      sKeys.put(32, "oid");
      sKeys.put(33, "title");
      sKeys.put(34, "badgeCount");
      sKeys.put(35, "charCountTextColor");
      sKeys.put(36, "secondsLabel");
      sKeys.put(37, "invitees");
      sKeys.put(38, "imageUrl");
      sKeys.put(39, "startTime");
      sKeys.put(40, "reminderSelection");
      sKeys.put(41, "value");
      sKeys.put(42, "itemViewModel");
      sKeys.put(43, "badged");
      sKeys.put(44, "hours");
      sKeys.put(45, "attendee");
      sKeys.put(46, "minutesLabel");
      sKeys.put(47, "label");
      sKeys.put(48, "userAuthenticated");
      sKeys.put(49, "handlers");
      sKeys.put(50, "days");
      sKeys.put(51, "location");
      sKeys.put(52, "endTime");
      // The last id, 53, is the largest key, so convertBrIdToString gives null for any id above
      // it.
      sKeys.put(53, "isRemovable");
    }
  }

  /**
   * Holds the tag-to-layout table for getLayoutId, loaded lazily on first use like InnerBrLookup.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Holds the same 36 layouts as INTERNAL_LAYOUT_ID_LOOKUP. Each key must match, character for
     * character, the string that its case in getDataBinder compares against; otherwise a tag could
     * resolve here yet be rejected there.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(36);

    static {
      // Each key is "layout/" plus the layout name plus "_0", which is the same string that
      // getDataBinder expects to find as the tag on a root view of that layout.
      sKeys.put("layout/appointment_detail_row_attendees_0", R.layout.appointment_detail_row_attendees);
      sKeys.put("layout/attendee_chip_layout_0", R.layout.attendee_chip_layout);
      sKeys.put("layout/attendee_picker_layout_0", R.layout.attendee_picker_layout);
      sKeys.put("layout/attendees_list_item_0", R.layout.attendees_list_item);
      sKeys.put("layout/dialog_edit_custom_schedule_event_0", R.layout.dialog_edit_custom_schedule_event);
      sKeys.put("layout/event_countdown_layout_0", R.layout.event_countdown_layout);
      sKeys.put("layout/event_countdown_unit_0", R.layout.event_countdown_unit);
      sKeys.put("layout/event_lockup_layout_0", R.layout.event_lockup_layout);
      sKeys.put("layout/guide_card_base_0", R.layout.guide_card_base);
      sKeys.put("layout/guide_card_contact_vertical_0", R.layout.guide_card_contact_vertical);
      sKeys.put("layout/guide_card_featured_sponsors_item_0", R.layout.guide_card_featured_sponsors_item);
      sKeys.put("layout/guide_card_person_base_0", R.layout.guide_card_person_base);
      sKeys.put("layout/guide_card_person_vertical_0", R.layout.guide_card_person_vertical);
      sKeys.put("layout/guide_card_schedule_action_0", R.layout.guide_card_schedule_action);
      sKeys.put("layout/guide_card_schedule_base_0", R.layout.guide_card_schedule_base);
      sKeys.put("layout/guide_card_simple_horizontal_list_item_0", R.layout.guide_card_simple_horizontal_list_item);
      sKeys.put("layout/guide_card_simple_text_action_content_0", R.layout.guide_card_simple_text_action_content);
      sKeys.put("layout/guide_card_simple_text_button_content_0", R.layout.guide_card_simple_text_button_content);
      sKeys.put("layout/guide_card_simple_text_content_0", R.layout.guide_card_simple_text_content);
      sKeys.put("layout/guide_card_simple_vertical_list_item_0", R.layout.guide_card_simple_vertical_list_item);
      sKeys.put("layout/invitations_list_item_0", R.layout.invitations_list_item);
      sKeys.put("layout/list_item_my_contact_pending_contact_0", R.layout.list_item_my_contact_pending_contact);
      sKeys.put("layout/login_prompt_0", R.layout.login_prompt);
      sKeys.put("layout/me_list_item_0", R.layout.me_list_item);
      sKeys.put("layout/more_list_item_0", R.layout.more_list_item);
      sKeys.put("layout/nax_guide_layout_0", R.layout.nax_guide_layout);
      sKeys.put("layout/quick_link_item_0", R.layout.quick_link_item);
      sKeys.put("layout/quick_links_layout_0", R.layout.quick_links_layout);
      sKeys.put("layout/secure_login_prompt_0", R.layout.secure_login_prompt);
      sKeys.put("layout/social_post_activity_0", R.layout.social_post_activity);
      sKeys.put("layout/social_post_photo_fragment_0", R.layout.social_post_photo_fragment);
      sKeys.put("layout/view_appointment_detail_main_section_0", R.layout.view_appointment_detail_main_section);
      sKeys.put("layout/view_launch_button_0", R.layout.view_launch_button);
      sKeys.put("layout/view_me_header_0", R.layout.view_me_header);
      sKeys.put("layout/view_person_carousel_horizontal_0", R.layout.view_person_carousel_horizontal);
      sKeys.put("layout/view_person_carousel_vertical_0", R.layout.view_person_carousel_vertical);
    }
  }
}
