package com.norsanor.cache.conf;

/**
 * Local cache configuration; adds nothing beyond the inherited base contract.
 */
public interface LocalCacheConfiguration extends BaseCacheConfiguration {

}
