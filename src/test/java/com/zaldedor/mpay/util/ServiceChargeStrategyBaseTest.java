/*
 * Checks that ServiceChargeStrategyBase rounds the charged total up to the licence's
 * CURRENCY_DENOMINATOR only when the service charge is non-zero, and that it cannot be built
 * without a licence file.
 */
package com.zaldedor.mpay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.license.LicenseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class ServiceChargeStrategyBaseTest {

	@Test
	public void roundsUpToTheLicenceDenominatorOnlyWhenAChargeApplies() throws Exception {
		// The licence file is written into the application directory before any strategy is built.
		try (FileWriter license = new FileWriter(new File(CASConf.getApplicationDir(), LicenseUtils.LICENSE_FILE_NAME))) {
			license.write("CURRENCY_DENOMINATOR=25\n");
		}
		// 1000 + 37.6 = 1037.6, which rounds up to the next multiple of 25, giving 1050 and a
		// surplus of 12.4.
		ServiceChargeStrategyBase charged = new ServiceChargeStrategyBase(1000, 37.6);
		assertEquals(12.4, charged.getRoundingSurplus(), 0.0001);
		assertEquals(1050, charged.getAmountIncludingApplicableServiceCharges(), 0.0001);

		// With no charge, 1010 stays as it is instead of rising to 1025.
		ServiceChargeStrategyBase free = new ServiceChargeStrategyBase(1010, 0);
		assertEquals(0, free.getRoundingSurplus(), 0);
		assertEquals(1010, free.getAmountIncludingApplicableServiceCharges(), 0.0001);
	}

	@Test
	public void failsWithoutALicence() {
		// This test writes no licence, and the constructor is expected to throw
		// NumberFormatException.
		try {
			new ServiceChargeStrategyBase(1000, 37.6);
			fail("a strategy was made without a licence");
		} catch (NumberFormatException expected) {
		}
	}
}
