package com.pelnenix.bearing.client.eventguide.messaging.model;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.global.model.list.Model;

import java.util.List;

/**
 * A simple model wrapping the list of {@link Message}s of a {@link MessageHistory}.
 */
public class MessagingModel extends Model<List<Message>>
  {
  private static final String TAG = "MessagingModel";

  private MessageHistory      history;
  private List<Message>       messages;


  /**
   * Setter for {@link MessageHistory}.
   *
   * @param history The {@link MessageHistory} currently being observed.
   */
  public void setHistory(@Nullable final MessageHistory history) {
    // A null history, or the first history when none is held yet, is always taken as is. Later
    // histories whose start and end tokens are both 0 are ignored, so the current one is kept.
    if (history == null || this.history == null) {
      this.history = history;
      return;
    }
    boolean isUnloaded = history.getStartToken().getValue() == 0 && history.getEndToken().getValue() == 0;
    if (!isUnloaded) {
      //  TODO: we should only update our list with objects that don't exist already.
      this.history = history;
    }
  }

  private void loadFromHistory() {
    if (history == null) {
      return; // Nothing to do here.
    }
    messages = history.getMessages();
  }

  @Override
  public int getCount() {
    // This stays 0 until loadWithMore has taken the list from the history, even if a history is
    // already set.
    return messages == null ? 0 : messages.size();
  }

  private boolean isDuplicate(Message message) {
    // Our messages come in order with the most recent added at the end. So if the last message
    // in our list is equal to this new message we'll claim that this must be a duplicate.
    if (getCount() > 0) {
      // Only the last element is compared, so a message equal to an earlier one is still added.
      final Message lastMessage = messages.get(getCount() - 1);
      if (lastMessage != null && lastMessage.equals(message)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns false and changes nothing when no list is loaded, no history is set, the message is
   * null, or it equals the last message. Otherwise the message is appended to both the history and
   * the list.
   */
  public boolean add(@Nullable Message message) {
    if (messages == null || history == null || message == null) {
      return false;
    }
    if(isDuplicate(message)) {
      return false;
    }

    history.add(message);
    messages.add(message);

    return true;
  }

  @Override
  public Message getItem(int pos)
    {
    return messages == null ? null : messages.get(pos);
    }

  @Override
  public void loadWithMore(boolean loadMore)
    {
    // A call made while loading is dropped. loadMore is ignored, and the whole list is always
    // taken from the history.
    if (isLoading())
      {
      return;
      }

    setState(ModelState.loading);
    // With no history, the previous list is kept, but the state still moves to loaded.
    loadFromHistory();
    setState(ModelState.loaded);
    }

  @Override
  public boolean isEmpty()
    {
    return messages == null || messages.size() == 0;
    }

  public MessageHistory getHistory()
    {
    return history;
    }

  }
