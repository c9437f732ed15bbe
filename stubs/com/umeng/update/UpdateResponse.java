// Stand-in for Umeng update's UpdateResponse.
package com.umeng.update;

public class UpdateResponse {
}
