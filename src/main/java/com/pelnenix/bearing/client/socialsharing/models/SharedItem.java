/*
 * Holds one post to be shared: its message, optional photo URI and thumbnail, share type, target
 * networks and the entity it refers to. The static build methods create an instance and set the
 * entity fields and share type, and callers then fill in the rest through setters. The constructor
 * gives each instance its own network selection handler and a creation timestamp, so neither is
 * null after construction.
 */
package com.pelnenix.bearing.client.socialsharing.models;

import android.graphics.Bitmap;
import android.net.Uri;

import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.socialsharing.handlers.SocialNetworkSelectionHandler;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * Model representing the item the user shares on social networks.
 */
public class SharedItem {
	private String oid;
    private Uri imagePath;
	private Bitmap imageThumbnail;
    private CompassItem.ShareType shareType;
    private String message;
    private SocialNetworkSelectionHandler socialNetworkSelection;
    private Date dateTaken;
	private String entityTableName;
	private String entityOid;
	
	/**
	 * Convenience form for items not tied to an entity, so both entity fields stay null.
	 */
	public static SharedItem build(CompassItem.ShareType shareType) {
		return build(null, null, shareType);
	}
	
	public static SharedItem build(String entityTableName, String entityOid, CompassItem.ShareType shareType) {
		SharedItem sharedItem = new SharedItem();
		sharedItem.setEntityTableName(entityTableName);
		sharedItem.setEntityOid(entityOid);
		sharedItem.setShareType(shareType);
		return sharedItem;
	}

    /**
     * dateTaken is set to the current time here and has no setter, so it records when the item was
     * constructed.
     */
    public SharedItem() {
        socialNetworkSelection = new SocialNetworkSelectionHandler();
        dateTaken = new Date();
    }

    public SocialNetworkSelectionHandler getSocialNetworkSelection() {
        return socialNetworkSelection;
    }

    /**
     * Merges the given handler's enabled networks into the handler created in the constructor
     * instead of replacing it, so two calls add up both selections. The argument must not be null.
     */
    public void setSocialNetworkSelection(SocialNetworkSelectionHandler socialNetworkSelectionHandler) {
        this.socialNetworkSelection.getEnabledSocialNetworks().addAll(socialNetworkSelectionHandler.getEnabledSocialNetworks());
    }


    public Uri getImagePath() {
        return imagePath;
    }

    public void setImagePath(Uri imagePath) {
        this.imagePath = imagePath;
    }

    public String getOid() {
        return oid;
    }
    
	public String getEntityOid() {
		return entityOid;
	}
	
	public void setEntityOid(String entityOid) {
		this.entityOid = entityOid;
	}
	
    public String getEntityTableName() {
		return entityTableName;
	}
    
    public void setEntityTableName(String entityTableName) {
		this.entityTableName = entityTableName;
	}

    public CompassItem.ShareType getShareType() {
        return shareType;
    }

    public void setShareType(CompassItem.ShareType shareType) {
        this.shareType = shareType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getDateTaken() {
        return dateTaken;
    }
    
    @Override
    public String toString() {
		// A null message prints as "[]". The other fields go through string concatenation, so
		// nulls among them print as "null".
		return "message : " + StringUtils.defaultString(message, "[]") + ", socialNetworkSelection : " +socialNetworkSelection +
                ", date taken : " + dateTaken + ", share type : " + shareType + ", entity table name : " + entityTableName
				+ ", entity oid : " + entityOid;
    }

	public void setImageThumbnail(Bitmap imageThumbnail) {
		this.imageThumbnail = imageThumbnail;
	}

}
