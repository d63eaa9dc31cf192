/*
 * Stores the chosen request sort type through the request repository and reports either success or
 * the exception raised. The sort type the repository returns from the save is passed to a result
 * that keeps no fields.
 */
package com.sydero.affmlight.afts.result;

import com.sydero.affmlight.afts.data.RequestRepository;
import com.sydero.affmlight.common.Resource;
import com.sydero.affmlight.common.UseCase;
import com.sydero.affmlight.model.SortType;

public class SortPreferenceSaver extends UseCase<SortPreferenceSaver.Params, SortPreferenceSaver.Result> {

    private final RequestRepository requestRepository;

    public SortPreferenceSaver(RequestRepository requestRepository) {
        this.requestRepository = requestRepository;
    }

    @Override
    protected Resource<Result> run(Params params) {

        SortType sortType;

        try {
            // Any exception, not only a missing record, becomes an error result.
            sortType = requestRepository.saveSortType(params.getSortType());
        } catch (Exception e) {
            return Resource.error(e);
        }
        return Resource.success(new Result(sortType));
    }

    public static class Result {

        public Result(SortType sortType) {}
    }

    public static class Params implements UseCase.Params {

        /**
         * Readable both directly and through the getter, and fixed once the constructor sets it.
         */
        public final SortType sortType;

        public Params(SortType sortType) {
            this.sortType = sortType;
        }

        public SortType getSortType() {
            return sortType;
        }
    }
}
