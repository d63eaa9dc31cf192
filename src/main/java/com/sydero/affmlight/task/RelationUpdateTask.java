/*
 * Posts a relation from a partner and user to a target picked by the relation's type. The reply is
 * ignored; success is true and any failure reaches the callback as null.
 */
package com.sydero.affmlight.task;

import android.content.Context;

import com.sydero.affmlight.model.ToRelation;
import com.sydero.affmlight.util.HttpClient;
import com.sydero.affmlight.util.HttpException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RelationUpdateTask extends ApiTask<Boolean> {


    private final long bpartnerId;
    private final long userId;
    private final long relationTypeId;
    private final ToRelation relation;
    private final long syncId;

    public RelationUpdateTask(
        long bpartnerId,
        long userId,
        long relationTypeId,
        ToRelation relation,
        long syncId,
        TaskCallback<Boolean> callback) {

        super(callback);
        this.bpartnerId = bpartnerId;
        this.userId = userId;
        this.relationTypeId = relationTypeId;
        this.relation = relation;
        this.syncId = syncId;
    }

    @Override
    protected Boolean doRequest(Object... args) throws MissingArgumentException, HttpException, IOException {
        Context context = this.requireContext(args);
        // All values are sent as strings built by concatenation, for example an id of 42 becomes
        // "42".
        Map<String, String> params = new HashMap<>();
        params.put("C_BPartner_ID", this.bpartnerId + "");
        params.put("AD_User_ID", this.userId + "");
        params.put("AFCM_RelationType_ID", this.relationTypeId + "");
        params.put("AppSyncID", this.syncId + "");
        // The type chooses which target key carries getCID: "BP" a partner, "CT" a user, "NW" a
        // network. Any other type sends no target key.
        switch(this.relation.getType()) {
            case "BP":
                params.put("AFCM_ToC_BPartner_ID", this.relation.getCID() + "");
                break;
            case "CT":
                params.put("AFCM_ToAD_User_ID", this.relation.getCID() + "");
                break;
            case "NW":
                params.put("AFCM_ToNetwork_ID", this.relation.getCID() + "");
                break;
        }
        // Only errors matter here; the parsed reply is discarded and true is returned when no
        // exception occurred.
        this.requestJson(context, "/resource/afcm/relation", params, HttpClient.HttpMethod.POST);
        return true;
    }
}
