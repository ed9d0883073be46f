package com.pelnenix.bearing.client.model;

// Marker interface without members.
public interface ISuccessFailure {
}
