/*
 * Declares an empty final class with no members.
 */
package com.lantavia.tuneup;

public final class ResourceIds {
}
