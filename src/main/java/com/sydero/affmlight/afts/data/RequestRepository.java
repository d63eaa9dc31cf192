/*
 * Contract for reading and storing AFTSRequest objects, implemented by a Model-backed local
 * repository and an HTTP one. The two differ: the HTTP one throws UnsupportedOperationException
 * for saveSortType, getBySortType and save, and its getAll may throw a plain Exception.
 */
package com.sydero.affmlight.afts.data;

import com.sydero.affmlight.exception.NotFoundException;
import com.sydero.affmlight.model.AFTSRequest;
import com.sydero.affmlight.model.SortType;
import com.sydero.affmlight.util.HttpException;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public interface RequestRepository {
    AFTSRequest getById(long requestId) throws NotFoundException;

    List<AFTSRequest> getAll() throws Exception;

    SortType saveSortType(SortType sortType);

    List<AFTSRequest> search(String query) throws HttpException, IOException, JSONException;

    AFTSRequest getByDocumentNo(String documentNo) throws NotFoundException;

    List<AFTSRequest> getBySortType(String sortType);

    AFTSRequest save(AFTSRequest request);
}
