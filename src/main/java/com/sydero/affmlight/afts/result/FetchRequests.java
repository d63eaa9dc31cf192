/*
 * Runs a text search over the request repository as a use case. run passes the input's search text
 * to search and wraps the returned list in FetchRequestsOutput as a success. Any exception from
 * the search becomes an error resource instead of being thrown.
 */
package com.sydero.affmlight.afts.result;

import com.sydero.affmlight.afts.data.RequestRepository;
import com.sydero.affmlight.common.Resource;
import com.sydero.affmlight.common.UseCase;
import com.sydero.affmlight.model.AFTSRequest;

import java.util.List;

/**
 * Searches requests by a text.
 */
public class FetchRequests extends UseCase<FetchRequests.FetchRequestsInput, FetchRequests.FetchRequestsOutput> {

    private final RequestRepository requestRepository;

    public FetchRequests(RequestRepository requestRepository) {
        this.requestRepository = requestRepository;
    }

    @Override
    protected Resource<FetchRequestsOutput> run(FetchRequestsInput input) {

        List<AFTSRequest> requests;

        // Catches every Exception, so callers learn of failures only through the resource status.
        try {
            requests = requestRepository.search(input.getSearchText());
        } catch (Exception e) {
            return Resource.error(e);
        }

        return Resource.success(new FetchRequestsOutput(requests));
    }

    public static class FetchRequestsInput implements UseCase.Params {

        /**
         * Passed to search as given, with no trimming or null check here.
         */
        private final String searchText;

        public FetchRequestsInput(String searchText) {
            this.searchText = searchText;
        }

        public String getSearchText() {
            return searchText;
        }
    }

    public static class FetchRequestsOutput {

        private final List<AFTSRequest> requests;

        public FetchRequestsOutput(List<AFTSRequest> requests) {
            this.requests = requests;
        }

        public List<AFTSRequest> getRequests() {
            return requests;
        }
    }
}
