package com.pelnenix.bearing.client.eventguide.messaging.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.view.RoundedLoadableImageView;

/**
 * Custom {@link ViewGroup} instance that handles taking an ImageView, date, message, and
 * author metadata and shuffling them around in a pretty-ish way.
 *
 * @deprecated
 *
 */
@Deprecated
public class CardMessageLayout extends ViewGroup
  {
  private static final String TAG = "CardMessageLayout";

  /**
   * These are null until onFinishInflate runs. The setters skip silently before then, but
   * onMeasure and onLayout assume they are set.
   */
  TextView dateView;
  TextView authorView;
  TextView messageContentView;
  RoundedLoadableImageView imageView;

  /**
   * Set the text of the {@link #messageContentView}.
   *
   * @param message The text to set the content view to.
   */
  public void setMessageContent(String message)
    {
    if(messageContentView != null)
      {
      messageContentView.setText(message);
      }
    }

  /**
   * Set the text of the {@link #authorView}.
   *
   * @param author The text to set the author view to.
   */
  public void setAuthor(String author)
    {
    if(authorView != null)
      {
      authorView.setText(author);
      }
    }

  /**
   * Set the text of the {@link #dateView}.
   *
   * @param date The text to set the date view to.
   */
  public void setDate(String date)
    {
    if(dateView != null)
      {
      dateView.setText(date);
      }
    }

  /**
   * Constructor.
   *
   * @param context The context.
   */
  public CardMessageLayout(Context context)
    {
    super(context);
    }

  /**
   * Constructor. Does not inflate the card message contents.
   *
   * @param context The context.
   * @param attrs   The attributes.
   */
  public CardMessageLayout(Context context, AttributeSet attrs)
    {
    super(context, attrs);
    }

  /**
   * Constructor. Does not inflate the card message contents.
   *
   * @param context  The context.
   * @param attrs    The attributes.
   * @param defStyle The style.
   */
  public CardMessageLayout(Context context, AttributeSet attrs, int defStyle)
    {
    super(context, attrs, defStyle);
    }

  @Override
  protected LayoutParams generateDefaultLayoutParams()
    {
    return new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
    }

  @Override
  protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p)
    {
    return new MarginLayoutParams(p);
    }

  @Override
  public LayoutParams generateLayoutParams(AttributeSet attrs)
    {
    if(getContext() != null)
      {
      return new MarginLayoutParams(getContext(), attrs);
      }

    // Without a context, no layout params are returned.
    return null;
    }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    // This stays 0 for every child, so each child is measured as if placed at the top with the
    // full height available.
    int currentHeight = 0;
    int totalHorizontalPadding = getPaddingLeft() + getPaddingRight();
    int totalVerticalPadding = getPaddingTop() + getPaddingBottom();

    // The date and the image are measured first, because the widths left for the author and the
    // message depend on them.
    measureChildWithMargins(dateView, widthMeasureSpec, 0,
        heightMeasureSpec, currentHeight);

    measureChildWithMargins(imageView, widthMeasureSpec, 0,
        heightMeasureSpec, currentHeight);

    measureChildWithMargins(authorView, widthMeasureSpec,
        totalHorizontalPadding + imageView.getMeasuredWidth(), heightMeasureSpec, currentHeight);

    int totalHorizontalMargins = getMarginsHForView(imageView) + getMarginsHForView(dateView);

    // The message loses the image and date widths plus their horizontal margins. For example, with
    // a width of 400, the image at 48 with margins of 16, and the date at 60 with margins of 8,
    // and with no padding or own margins, 400 - 24 - 108 = 268.
    measureChildWithMargins(messageContentView, widthMeasureSpec,
        totalHorizontalMargins + dateView.getMeasuredWidth() + imageView.getMeasuredWidth(),
        heightMeasureSpec, currentHeight);

    // The date is not added, because onLayout places it over the bottom of the message row.
    int contentViewsHeight = messageContentView.getMeasuredHeight()
        + authorView.getMeasuredHeight() + getMarginsVForView(messageContentView)
        + getMarginsVForView(authorView);

    currentHeight = Math.max(imageView.getMeasuredHeight() + getMarginsVForView(imageView), contentViewsHeight);

    // The width is always the spec size whatever the mode. Only the height adds padding.
    setMeasuredDimension(widthSize, currentHeight + totalVerticalPadding);
    }

  private int getMarginsVForView(View child)
    {
    // The cast relies on the generateLayoutParams overrides, which always produce
    // MarginLayoutParams.
    MarginLayoutParams params = (MarginLayoutParams)child.getLayoutParams();
    if(params == null)
      {
      return 0;
      }

    return params.topMargin + params.bottomMargin;
    }

  private int getMarginsHForView(View child)
    {
    MarginLayoutParams params = (MarginLayoutParams)child.getLayoutParams();
    if(params == null)
      {
      return 0;
      }

    return params.leftMargin + params.rightMargin;
    }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
    // Image vertically centered on the left, author and message stacked to its right,
    // date aligned to the right edge at the bottom of the message.

    int currentTop = getPaddingTop();
    int currentLeft = getPaddingLeft();
    MarginLayoutParams imageLayoutParams = (MarginLayoutParams)imageView.getLayoutParams();
    currentLeft += imageLayoutParams.leftMargin;

    // Centered in the full measured height, ignoring padding and margins. For example, a height of
    // 100 with an image of 48 gives a top of 26.
    int centeredImageTop = (getMeasuredHeight() - imageView.getMeasuredHeight()) / 2;

    imageView.layout(currentLeft, centeredImageTop, currentLeft + imageView.getMeasuredWidth(),
        centeredImageTop + imageView.getMeasuredHeight());

    currentLeft += imageView.getMeasuredWidth() + imageLayoutParams.rightMargin;

    MarginLayoutParams authorLayoutParams = (MarginLayoutParams)authorView.getLayoutParams();

    // Move down a bit to create a little bit of space.
    currentTop += authorLayoutParams.topMargin;

    authorView.layout(currentLeft + authorLayoutParams.leftMargin, currentTop,
        currentLeft + authorLayoutParams.leftMargin + authorView.getMeasuredWidth(),
        currentTop + authorView.getMeasuredHeight());

    MarginLayoutParams messageLayoutParams = (MarginLayoutParams)messageContentView.getLayoutParams();
    // The message sits right under the author, offset by its own top margin. The author's bottom
    // margin is not used.
    currentTop += authorView.getMeasuredHeight() + messageLayoutParams.topMargin;

    messageContentView.layout(currentLeft + messageLayoutParams.leftMargin, currentTop,
        currentLeft + messageLayoutParams.leftMargin + messageContentView.getMeasuredWidth(),
        currentTop + messageContentView.getMeasuredHeight());

    MarginLayoutParams dateMarginParams = (MarginLayoutParams)dateView.getLayoutParams();
    // The right edge is the width minus the date's right margin, without right padding. The bottom
    // aligns with the message's bottom.
    int dateLeft = getMeasuredWidth() - dateMarginParams.rightMargin;

    dateView.layout(dateLeft - dateView.getMeasuredWidth(),
        currentTop + messageContentView.getMeasuredHeight() - dateView.getMeasuredHeight(),
        dateLeft, currentTop + messageContentView.getMeasuredHeight());
    }

  @Override
  /**
   * Does the inflation of the internal views, and handles the preview resources for
   * when the layout editor is up and running.
   */
  protected void onFinishInflate()
    {
    super.onFinishInflate();

    if(getContext() == null)
      {
      return;
      }

    // The contents are attached to this view itself. All four ids below are needed, or the
    // measurement and layout code fails on null.
    LayoutInflater.from(getContext()).inflate(R.layout.element_card_message_contents, this, true);

    authorView = (TextView)findViewById(R.id.messaging_author);
    messageContentView = (TextView)findViewById(R.id.message_content);
    imageView = (RoundedLoadableImageView)findViewById(R.id.list_item_async_image);
    dateView = (TextView)findViewById(R.id.message_date);

    // Sample content is shown only in the layout editor preview.
    if(isInEditMode())
      {
      dateView.setText("5:24pm");
      authorView.setText("Jordan Sample");
      messageContentView.setText("This is a cool thing that takes up a lot of room and demonstrates multiple lines of text.");

      imageView.setBackgroundResource(R.drawable.default_avatar_round);
      }
    }
  }
