package eu.davidea.flexibleadapter.livedata;

public final class R {

}
