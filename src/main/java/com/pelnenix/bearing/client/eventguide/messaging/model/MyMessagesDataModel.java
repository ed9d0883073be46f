package com.pelnenix.bearing.client.eventguide.messaging.model;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds message histories and converts them into an ordered list
 * of inbox items built from their first messages.
 */
public class MyMessagesDataModel
  {
  private static final String TAG = "MyMessagesDataModel";

  /**
   * Iterating this list requires holding its own lock, as loadInboxItems and add do.
   */
  private final List<MessageHistory> histories = Collections.synchronizedList(new ArrayList<MessageHistory>());
  private List<InboxItem> inboxItems = new ArrayList<InboxItem>();

  public void clearData()
    {
    histories.clear();
    inboxItems.clear();
    }

  public void addHistory(MessageHistory history)
    {
    if(history == null)
      {
      CCLogger.error(TAG, "addHistory", "Unable to add undefined message history.");
      return;
      }

    histories.add(history);
    }

  /**
   * Appends to the current inbox items without clearing them. add() first starts a new list, so
   * calls made through it rebuild the items from all histories.
   */
  public void loadInboxItems()
    {
    synchronized (histories)
      {
      for(MessageHistory history : histories)
        {
        List<Message> messages = history.getMessages();
        if(!messages.isEmpty())
          {
          // Element 0 stands for the history in the inbox. A history with no messages gets no
          // item.
          Message latest = messages.get(0);
          setMessageReadState(latest);
          inboxItems.add(new InboxItem(latest));
          }
        }
      }

    // The order comes from InboxItem's own comparison.
    Collections.sort(inboxItems);
    }

  public List<InboxItem> getInboxItems()
    {
    return inboxItems;
    }

  /** @return the number of histories held */
  public int getCount()
    {
    return histories.size();
    }

  /** Adds the histories and builds the inbox items of all histories anew. */
  public void add(MessageHistory... newHistories)
    {
    for(MessageHistory history : newHistories)
      {
      addHistory(history);
      }
    synchronized (histories)
      {
      inboxItems = new ArrayList<InboxItem>();
      loadInboxItems();
      }
    }

  /** @return whether an item names a user who is not among the event's attendees yet */
  public boolean isStillWaitingOnUsernames()
    {
    String me = User.getInstance().getOid();
    // Iterates over a copy, since add() may replace the list. The first oid with no matching
    // attendee ends the search.
    for(InboxItem item : new ArrayList<InboxItem>(inboxItems))
      {
      for(String oid : item.getMessage().getOtherOids(me))
        {
        if(Attendee.findFirstByField(Attendee.class, "messaging_id", oid) == null)
          {
          return true;
          }
        }
      }
    return false;
    }

  /**
   * The read flag is only changed when the channel's stored history can be read. Any exception is
   * logged and the flag is left as it was.
   */
  private void setMessageReadState(@NonNull Message message)
    {
    try
      {
      MessageHistory currentHistory = new MessageHistory(message.getChannel());
      // Let's not read/update anything we don't have data for.
      if(currentHistory.read())
        {
        // No real sync performed here. If the item is in the message history
        // then it's been read. If not, well, not so much.
        message.setRead(currentHistory.contains(message));
        }
      }
    catch(Exception e)
      {
      CCLogger.warn(TAG, "setMessageReadState", "Unable to set message read status - " + e.getMessage());
      }
    }

  }
