/*
 * Pairs each offered calculation convention with a madhab and turns it into adhan
 * CalculationParameters for PrayerTimeCalc. The entry with no adhan method builds its parameters
 * from fajr and isha angles instead.
 */
package app.miroren.tools.prayer;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Madhab;

/**
 * The calculation conventions the app offers, each handed on to adhan's parameters.
 */
public enum Method {
    UMM_ALQURRA(CalculationMethod.UMM_AL_QURA, Madhab.SHAFI),
    MUSLIM_LEAGUE(CalculationMethod.MUSLIM_WORLD_LEAGUE, Madhab.SHAFI),
    EGYPT_SURVEY(CalculationMethod.EGYPTIAN, Madhab.SHAFI),
    KARACHI_SHAF(CalculationMethod.KARACHI, Madhab.SHAFI),
    /**
     * Differs from the entry above only in madhab, which in adhan changes just the asr time.
     */
    KARACHI_HANAF(CalculationMethod.KARACHI, Madhab.HANAFI),
    NORTH_AMERICA(CalculationMethod.NORTH_AMERICA, Madhab.SHAFI),
    KEWAIT(CalculationMethod.KUWAIT, Madhab.SHAFI),
    // fajr and isha at 12 degrees below the horizon
    FRENCH(null, Madhab.SHAFI);

    private final CalculationMethod method;
    private final Madhab madhab;

    Method(CalculationMethod method, Madhab madhab) {
        this.method = method;
        this.madhab = madhab;
    }

    CalculationParameters getParameters() {
        CalculationParameters parameters = method == null ? new CalculationParameters(12.0, 12.0) : method.getParameters();
        // Set after the base parameters are chosen, so the entry's madhab always overrides
        // whatever the base parameters carried.
        parameters.madhab = madhab;
        return parameters;
    }
}
