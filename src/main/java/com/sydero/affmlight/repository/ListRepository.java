/*
 * Extends the single-item repository with an id lookup returning a LiveData list.
 */
package com.sydero.affmlight.repository;

import androidx.lifecycle.LiveData;

import com.sydero.affmlight.attachment.Resource;

import java.util.List;

public interface ListRepository<T> extends Repository<T> {

    LiveData<Resource<List<T>>> findAllById(long id);

}
