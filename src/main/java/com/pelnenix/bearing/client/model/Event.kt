package com.pelnenix.bearing.client.model

/**
 * Whether the event's appointments are core (Cvent) appointments, i.e. its appointment mode is "external":
 * they are created and shown through the external appointment web view and need a login.
 * Java callers use `EventKt.useCoreAppointments(event)`; a null event has none.
 */
fun Event?.useCoreAppointments(): Boolean = "external" == this?.appointmentMode
