/*
 * Generic contract: find one item by id as a LiveData resource.
 */
package com.sydero.affmlight.repository;

import androidx.lifecycle.LiveData;

import com.sydero.affmlight.attachment.Resource;

public interface Repository<T> {

    LiveData<Resource<T>> findById(long id);

}
