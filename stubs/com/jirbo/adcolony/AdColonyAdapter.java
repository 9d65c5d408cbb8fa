// Stand-in for the AdColony SDK (not on Maven Central): shows and loads no ads. The app names this
// class (its mediation adapter) only as the key of the extras it adds to an ad request.
package com.jirbo.adcolony;

public class AdColonyAdapter {
}
