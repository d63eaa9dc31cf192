/*
 * Reads and writes AFTSRequest rows through Model. getAll and getBySortType join RequestSortType
 * and return rows with the highest SCORE first. search matches a case-insensitive substring across
 * DocumentNo, BPName and Summary. Lookups throw NotFoundException when nothing matches, and
 * inserts throw Model.PersistenceException when they fail. The single instance comes from
 * getInstance.
 */
package com.sydero.affmlight.afts.data;

import com.sydero.affmlight.exception.NotFoundException;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.model.AFTSRequest;
import com.sydero.affmlight.model.SortType;

import java.util.List;

public class LocalRequestRepository implements RequestRepository {
    private static LocalRequestRepository instance;

    private LocalRequestRepository() {}

    public static RequestRepository getInstance() {
        if (instance == null) {
            instance = new LocalRequestRepository();
        }
        return instance;
    }

    @Override
    public AFTSRequest getById(long requestId) throws NotFoundException {
        com.google.common.base.Optional<AFTSRequest> optional = Model.getOptional(AFTSRequest.class, "R_Request_ID = ?", Long.valueOf(requestId));
        if (!optional.isPresent()) {
            throw new NotFoundException();
        }
        return optional.get();
    }

    @Override
    public List<AFTSRequest> getAll() {
        // Because of the inner join, a request without a RequestSortType row is left out of the
        // result.
        return Model.getAll(AFTSRequest.class,
                "INNER JOIN RequestSortType t ON t.R_Request_ID = AFTS_Request.R_Request_ID",
                null, "t.R_REQUEST_ID", "SCORE DESC", new Object[0]);
    }

    @Override
    public SortType saveSortType(SortType sortType) {
        // Writes the SortType row used by the joins in getAll and getBySortType; a false insert
        // becomes an exception.
        if (!sortType.insert()) {
            throw new Model.PersistenceException("Could not save SortType");
        }
        return sortType;
    }

    @Override
    public List<AFTSRequest> search(String query) {
        // The same query is bound three times, once per placeholder. Both sides are lowered and
        // wrapped in %, so "ab" matches a DocumentNo of "XAB1".
        return Model.getAll(AFTSRequest.class, null,
                "LOWER(DocumentNo) LIKE '%' || LOWER(?) || '%' OR LOWER(BPName) LIKE '%' || LOWER(?) || '%' OR LOWER(Summary) LIKE '%' || LOWER(?) || '%'",
                "R_REQUEST_ID", null, new Object[]{query, query, query});
    }

    @Override
    public AFTSRequest getByDocumentNo(String documentNo) throws NotFoundException {
        // Exact match on DocumentNo; the first row found is returned.
        com.google.common.base.Optional<AFTSRequest> optional = Model.getOptional(AFTSRequest.class, " DocumentNo = ?", new Object[]{documentNo});
        if (!optional.isPresent()) {
            throw new NotFoundException();
        }
        return optional.get();
    }

    @Override
    public List<AFTSRequest> getBySortType(String sortType) {
        // Filters the joined RequestSortType rows on SortType and sorts by their SCORE, highest
        // first.
        return Model.getAll(AFTSRequest.class,
                "INNER JOIN RequestSortType t ON t.R_Request_ID = AFTS_Request.R_Request_ID",
                "SortType = ?", null, "SCORE DESC", new Object[]{sortType});
    }

    @Override
    public AFTSRequest save(AFTSRequest request) {
        if (!request.insert()) {
            throw new Model.PersistenceException("Could not save AFTSRequest");
        }
        return request;
    }
}
