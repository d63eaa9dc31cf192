/*
 * Builds a new, unsaved time sheet line and a progress record for a request. Both are filled from
 * the parameters first, then from the stored time sheet and request when their ids pass
 * Validator.isNotNullOrZero. A failed lookup is logged and skipped, so run reports success even
 * when the sheet or request is missing, and those fields of the result are then null. When the
 * request is found, its latest stored progress replaces the built record. If the request has no
 * stored progress, the built record stays, with the request id and, when the sheet was found, the
 * sheet's date.
 */
package com.sydero.affmlight.afts.result;

import android.util.Log;

import com.sydero.affmlight.afts.data.ProgressRepository;
import com.sydero.affmlight.afts.data.RequestRepository;
import com.sydero.affmlight.afts.data.TimeSheetRepository;
import com.sydero.affmlight.common.Resource;
import com.sydero.affmlight.common.UseCase;
import com.sydero.affmlight.exception.NotFoundException;
import com.sydero.affmlight.model.AFTSRequest;
import com.sydero.affmlight.model.AFTSRequestProgress;
import com.sydero.affmlight.model.TimeSheet;
import com.sydero.affmlight.model.TimeSheetLine;
import com.sydero.affmlight.util.Validator;

public class LineProgressCreator extends UseCase<LineProgressCreator.Params, LineProgressCreator.Result> {

    private static final String TAG = LineProgressLoader.class.getCanonicalName();
    private final TimeSheetRepository sheetRepository;
    private final RequestRepository requestRepository;
    private final ProgressRepository progressRepository;

    public LineProgressCreator(TimeSheetRepository timeSheetRepository, RequestRepository requestRepository, ProgressRepository progressRepository) {

        this.sheetRepository = timeSheetRepository;
        this.requestRepository = requestRepository;
        this.progressRepository = progressRepository;
    }

    @Override
    protected Resource<Result> run(Params params) {

        TimeSheetLine line;
        TimeSheet sheet;

        AFTSRequest request;
        AFTSRequestProgress progress;

        // This default progress carries the request id from the parameters, and it is returned as
        // is when no stored progress replaces it.
        progress = new AFTSRequestProgress();
        progress.setR_Request_ID(params.getRequestId());

        // The line is only built here and never saved by this method, so its id stays unset.
        line = new TimeSheetLine();
        line.setAFTS_TimeSheet_ID(params.getTimeSheetId());
        line.setR_Request_ID(params.getRequestId());
        line.setM_Product_ID(params.getProductId());
        line.setproductName(params.getProductName());
        line.setUOM(params.getUom());

        sheet = null;
        request = null;

        // An id that fails the Validator check skips the lookup entirely. For example, timeSheetId
        // 0 with requestId 7 leaves the line without a date and sheet null, but request 7 is still
        // loaded below.
        if (Validator.isNotNullOrZero(params.getTimeSheetId())) {
            try{
                sheet = sheetRepository.getTimeSheetById(params.getTimeSheetId());
                line.setTimeSheetDate(sheet.getDateDoc());
                progress.setDateDoc(sheet.getDateDoc());
            } catch (NotFoundException e) {
                Log.w(TAG, "executeUseCase: ", e);
            }
        }

        if (Validator.isNotNullOrZero(params.getRequestId())) {
            try {
                request = requestRepository.getById(params.getRequestId());
                // The loaded request's own id overwrites the one set from the parameters, and the
                // line takes the request's business partner.
                progress.setR_Request_ID(request.getR_Request_ID());
                line.setC_BPartner_ID(request.getC_BPartner_ID());
            } catch (NotFoundException e) {
                Log.w(TAG, "executeUseCase: ", e);
            }
        }

        // Testing request rather than the id means progress is looked up only when the request
        // itself was found.
        if (request != null) {
            try {
                // On success, the built record, including any date taken from the sheet, is
                // dropped in favour of the stored one.
                progress = progressRepository.getLatestByRequestId(params.getRequestId());
            } catch (NotFoundException e) {
                Log.e(TAG, "executeUseCase: ", e);
            }
        }

        // sheet and request are null when their lookups were skipped or failed, so callers must
        // check them before use.
        return Resource.success(new Result(line, sheet, request, progress));
    }

    /**
     * Inputs for the new line. The ids are primitive longs, so they cannot be null and are checked
     * against zero instead.
     */
    public static final class Params implements UseCase.Params {

        private final long timeSheetId;
        private final long requestId;
        private final long productId;
        private final String productName;
        private final String uom;

        public Params(long timeSheetId,
                      long requestId,
                      long productId,
                      String productName,
                      String uom) {

            this.timeSheetId = timeSheetId;
            this.requestId = requestId;
            this.productId = productId;
            this.productName = productName;
            this.uom = uom;
        }

        public long getProductId() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public long getRequestId() {
            return requestId;
        }

        public long getTimeSheetId() {
            return timeSheetId;
        }

        public String getUom() {
            return uom;
        }
    }

    /**
     * Holds the unsaved line together with the sheet, request and progress used to fill it.
     */
    public static final class Result {

        private final TimeSheetLine line;
        private final TimeSheet sheet;
        private final AFTSRequest request;
        private final AFTSRequestProgress progress;

        public Result(TimeSheetLine line, TimeSheet sheet, AFTSRequest request, AFTSRequestProgress progress) {
            this.line = line;
            this.sheet = sheet;
            this.request = request;
            this.progress = progress;
        }

        public AFTSRequest getRequest() {
            return request;
        }

        public AFTSRequestProgress getProgress() {
            return progress;
        }

        public TimeSheet getSheet() {
            return sheet;
        }

        public TimeSheetLine getLine() {
            return line;
        }
    }
}
