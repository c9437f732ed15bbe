/*
 * Binds BaseResponse to an Object payload and adds nothing else.
 */
package me.tenyears.things.beans.responses;

public class SchoolLocationListResponse extends BaseResponse<Object> {
}
