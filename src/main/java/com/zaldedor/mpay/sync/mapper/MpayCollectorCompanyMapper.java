/*
 * Maps MpayCollectorCompany entities for the sync layer in the incoming direction only. getPairs
 * returns an empty map for every data set, since its switch has no cases. getEntity builds a new
 * company from the id and company_* keys, and GET, PUT and POST all return false.
 */
package com.zaldedor.mpay.sync.mapper;

import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.DatabaseHelper;
import com.zaldedor.cas.synchronization.mapper.MapperImpl;
import com.zaldedor.mpay.db.entity.versioned.MpayCollectorCompany;

import java.util.HashMap;
import java.util.Map;

public class MpayCollectorCompanyMapper extends MapperImpl<MpayCollectorCompany> {


    /**
     * Constructor with the database helper
     *
     * @param dbH the database helper
     */
    public MpayCollectorCompanyMapper (DatabaseHelper dbH){super(dbH);}
    @Override
    public Map<String,String> getPairs(MpayCollectorCompany object, Integer dataSetId) throws TechnicalException {

        Map<String, String> pairs = new HashMap<String, String>();
        switch (dataSetId){


        }

        return pairs;
    }

    @Override
    public MpayCollectorCompany getEntity(Map<String, String> pairs)
            throws TechnicalException {


        // Each value is copied as a string unchanged, with the server id taken from the id key.
        MpayCollectorCompany object = new MpayCollectorCompany();

        object.setServerId(pairs.get("id"));
        object.setCompanyId(pairs.get("company_id"));
        object.setCompanyName(pairs.get("company_name"));
        object.setCompanyAddress(pairs.get("company_address"));
        object.setCompanyPhone(pairs.get("company_phone"));
        object.setCompanyEmail(pairs.get("company_email"));

        return object;
    }
    public Boolean allowGET() {
        return false;
    }

    public Boolean allowPUT() {
        return false;
    }

    public Boolean allowPOST() {
        return false;
    }

}
