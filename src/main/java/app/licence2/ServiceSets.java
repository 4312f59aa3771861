/*
 * Two constant name sets built by a2.h_2.y; every basic name also appears in allServices.
 */
package app.licence2;

import java.util.Set;

public abstract class ServiceSets {

    public static final Set allServices = a2.h_2.y(new String[]{"licence", "reserve", "service", "update"});

    public static final Set basicServices = a2.h_2.y(new String[]{"licence", "reserve"});
}
