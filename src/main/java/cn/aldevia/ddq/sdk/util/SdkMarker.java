/*
 * Empty marker annotation; without a retention annotation it keeps the default class-file
 * retention.
 */
package cn.aldevia.ddq.sdk.util;

public @interface SdkMarker {

}
