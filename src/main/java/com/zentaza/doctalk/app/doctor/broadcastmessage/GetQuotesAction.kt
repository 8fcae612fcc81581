/*
 * Request for fetching broadcast quotes; it carries no data and can be subclassed.
 */
package com.zentaza.doctalk.app.doctor.broadcastmessage

open class GetQuotesAction
