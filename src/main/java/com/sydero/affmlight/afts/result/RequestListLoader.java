/*
 * Loads the request list for a chosen sort type. The ALL choice reads every request, and any other
 * choice asks the repository to filter by that enum constant's sortType value.
 */
package com.sydero.affmlight.afts.result;

import com.sydero.affmlight.afts.data.RequestRepository;
import com.sydero.affmlight.common.Resource;
import com.sydero.affmlight.common.UseCase;
import com.sydero.affmlight.model.AFTSRequest;
import com.sydero.affmlight.model.RequestSortType;

import java.util.List;

public class RequestListLoader extends UseCase<RequestListLoader.Params, RequestListLoader.Result> {

    private final RequestRepository requestRepository;

    public RequestListLoader(RequestRepository requestRepository) {
        this.requestRepository = requestRepository;
    }

    @Override
    protected Resource<Result> run(Params params) {

        List<AFTSRequest> rows;

        // Only the ALL branch turns an exception into an error result. An exception from
        // getBySortType is not caught here.
        if (params.getSortType() == RequestSortType.ALL) {
            try{
                rows = requestRepository.getAll();
            } catch (Exception e) {
                return Resource.error(e);
            }
        } else {
            // The repository receives the enum's sortType field, not the enum itself. A null sort
            // type skips the ALL branch and fails here when sortType is read.
            rows = requestRepository.getBySortType(params.getSortType().sortType);
        }

        return Resource.success(new Result(params.getSortType(), rows));
    }

    public static class Params implements UseCase.Params {

        private final RequestSortType sortType;

        public Params(RequestSortType sortType) {
            this.sortType = sortType;
        }

        /**
         * Read twice in run: once to choose the branch and once to pass into the result.
         */
        public RequestSortType getSortType() {
            return sortType;
        }
    }

    public static class Result {

        private final List<AFTSRequest> requests;

        public Result(RequestSortType sortType, List<AFTSRequest> requests) {
            this.requests = requests;
        }

        public List<AFTSRequest> getRequests() {
            return requests;
        }
    }
}
