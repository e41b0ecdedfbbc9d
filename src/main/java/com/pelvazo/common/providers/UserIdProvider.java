/*
 * Something that belongs to a user and can name that user's id.
 */
package com.pelvazo.common.providers;

import com.pelvazo.common.model.UserId;

public interface UserIdProvider {
    UserId getUserId();
}
