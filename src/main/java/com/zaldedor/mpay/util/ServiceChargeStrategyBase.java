package com.zaldedor.mpay.util;

import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.license.LicenseUtils;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.log.app.exception.TechnicalException;

/**
 * Adds the service charge to the amount and, when a charge applies, rounds the total up to a
 * multiple of the license denominator.
 */
public class ServiceChargeStrategyBase {
	
    private double amount;
    private double servicecharge;
    private double totalamount;
    
    /**
     * Runs before the constructor body and reads the license. A missing property makes
     * Integer.valueOf throw.
     */
    private int denominator = getDenominator();
    
    String sDenominator;
    
    /**
     * Creates the strategy for the given amount and service charge.
     * @param amount
     * @param charge
     */
    public ServiceChargeStrategyBase (double amount, double charge) {
    	
        this.amount = amount;
        this.servicecharge = charge;
        this.totalamount= this.amount + this.servicecharge;
       
        validateAmounts();
       
    }
    public double getAmountIncludingApplicableServiceCharges(){
    	/*
    	 * the rounding surplus is only added when a service charge applies,
    	 * otherwise amount plus service charge is returned as is
    	 */
    	if ( checkServiceCharge()){    		
    		return  amount + servicecharge + getRoundingSurplus();
    	}else{
    		return amount + servicecharge;
    	}
    }
    
    public double getRoundingSurplus(){
		// The fraction counts. For example, with a total of 1037.6 and a denominator of 25,
		// 1037.6 % 25 = 12.6, so the surplus is 12.4 and the total becomes 1050.
  	    // compute the additional value to add to amount
		double surplusamount=0;
			double modvalue = totalamount%denominator;
			if (modvalue != 0){
				surplusamount = denominator - modvalue;
			}
			if(checkServiceCharge()){
				return surplusamount;
			}
			else
				return 0;
		}
    
    /**
     * Hook called at the end of the constructor, after totalamount is set.
     */
    protected void validateAmounts() {}
    
    
    public int getDenominator(){
    	try {
	    	sDenominator= LicenseUtils.getPropertyFromLicense(CASConf.getAppContext(), "CURRENCY_DENOMINATOR");
	    	SLog.i("sdenominator"+ sDenominator);
    	} catch (TechnicalException e) {
    		e.printStackTrace();
    	}
    	return Integer.valueOf(sDenominator);
    }
    
	public boolean checkServiceCharge(){
		if(servicecharge!=0)
			return true;
		else
			return false;
	}	
	
}
