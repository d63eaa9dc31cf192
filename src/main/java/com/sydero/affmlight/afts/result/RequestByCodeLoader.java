/*
 * Looks up a request by its document number, passed in as a code string, and returns it in a
 * success result. When the repository reports no match, its NotFoundException is returned as an
 * error result instead of being thrown.
 */
package com.sydero.affmlight.afts.result;

import com.sydero.affmlight.afts.data.RequestRepository;
import com.sydero.affmlight.common.Resource;
import com.sydero.affmlight.common.UseCase;
import com.sydero.affmlight.exception.NotFoundException;
import com.sydero.affmlight.model.AFTSRequest;

public class RequestByCodeLoader extends UseCase<RequestByCodeLoader.Params, RequestByCodeLoader.Result> {

    private final RequestRepository requestRepository;

    public RequestByCodeLoader(RequestRepository requestRepository) {
        this.requestRepository = requestRepository;
    }

    @Override
    protected Resource<Result> run(Params params) {

        AFTSRequest request;

        String requestCode = params.getRequestCode();

        try {
            // The code goes to the repository as given, with no trimming or null check here.
            request = requestRepository.getByDocumentNo(requestCode);
        } catch (NotFoundException e) {
            return Resource.error(e);
        }

        return Resource.success(new Result(request));
    }

    /**
     * Carries the document number to search for.
     */
    public static class Params implements UseCase.Params {

        private final String requestCode;

        public Params(String requestCode) {
            this.requestCode = requestCode;
        }

        public String getRequestCode() {
            return requestCode;
        }
    }

    /**
     * Holds the request that matched the document number.
     */
    public static class Result {

        private final AFTSRequest request;

        public Result(AFTSRequest request) {
            this.request = request;
        }

        public AFTSRequest getRequest() {
            return request;
        }
    }
}
