package com.pelnenix.bearing.client.eventguide.messaging.model;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A targeted message received by a user, such as a notification about a new channel.
 * The {@code TargetedMessage} object is simply a JSONObject wrapped with some basic
 * convenience methods for reading its type and metadata.
 */
@Instrumented
public class TargetedMessage extends JSONObject
  {

  public enum TargetedMessageType
    {
    /**
     * Only "new channel" is recognised. Any other string, including null, maps to UNKNOWN.
     */
    NEW_CHANNEL("new channel"), UNKNOWN("unknown");

    String value;

    TargetedMessageType(String val)
      {
      value = val;
      }

    public String value()
      {
      return value;
      }

    public static TargetedMessageType from(String name)
      {
      if (NEW_CHANNEL.value().equals(name))
        {
        return NEW_CHANNEL;
        }
      else
        {
        return UNKNOWN;
        }
      }
    }

  /**
   * Constructor for this class.
   * @param json The JSON object to use as this wrapper's contents.
   * @throws JSONException If the passed in JSON doesn't have the correct data/format.
   */
  public TargetedMessage(JSONObject json) throws JSONException
    {
    // The JSON is copied by serialising and reparsing it, so later changes to the argument do not
    // reach this object. A null argument throws NullPointerException from toString().
    super(json instanceof JSONObject ? JSONObjectInstrumentation.toString((JSONObject)json) : json.toString());
    }

  /**
   * Get the message type this message represents.
   * @return The {@link TargetedMessageType} this message represents.
   * @throws JSONException If the message type can't be read.
   */
  public TargetedMessageType getMessageType() throws JSONException
    {
    // getString throws JSONException when "message_type" is absent.
    return TargetedMessageType.from(this.getString("message_type"));
    }

  /**
   * Get the metadata JSON wrapper for this targeted message.
   * @return A {@code Metadata} object that wraps this message's metadata, or null for unknown types.
   * @throws JSONException If the metadata contents aren't valid or can't be found.
   */
  public Metadata getMetadata() throws JSONException
    {
    Metadata metadata = null;
    TargetedMessageType type = this.getMessageType();
    // UNKNOWN returns null without reading "metadata". NEW_CHANNEL throws when "metadata" is
    // missing or is not an object.
    switch(type)
      {
      case NEW_CHANNEL:
        metadata = new TargetedMessage.NewChannelMetadata(this.getJSONObject("metadata"));
        break;
      default:
        break;
      }

    return metadata;
    }

  /**
   * The abstract superclass for all Metadata instances.
   */
  public static abstract class Metadata extends JSONObject
    {
    /**
     * Creates a {@code Metadata} object from the given serialized JSON.
     *
     * @param json A serialized {@code JSONObject}.
     * @throws JSONException If the JSON is not valid/serialized properly.
     */
    public Metadata(String json) throws JSONException
      {
      super(json);
      }

    }

  /**
   * A JSON wrapper for NEW_CHANNEL metadata.
   */
  @Instrumented
  public static class NewChannelMetadata extends Metadata
    {
    /**
     * Creates a {@code Metadata} object from the given JSON.
     *
     * @param json A {@code JSONObject}.
     * @throws JSONException If the JSON is not valid/serialized properly.
     */
    public NewChannelMetadata(JSONObject json) throws JSONException
      {
      super(json instanceof JSONObject ? JSONObjectInstrumentation.toString((JSONObject)json) : json.toString());
      }

    /**
     * Throws JSONException when the key is absent, as getReceiverOid does. The optString getters
     * below return "" instead.
     */
    public String getSenderOid() throws JSONException
      {
      return this.getString("sender_oid");
      }

    public String getReceiverOid() throws JSONException
      {
      return this.getString("receiver_oid");
      }

    /** @return the name of the new channel, or "" */
    public String getChannelName()
      {
      return this.optString("channel_name");
      }

    /** @return the user whose block keeps the channel closed: its receiver (or "") */
    public String getBlockedBy()
      {
      // Reads the same key as getReceiverOid, but yields "" instead of throwing when it is absent.
      return this.optString("receiver_oid");
      }
    }

  }
