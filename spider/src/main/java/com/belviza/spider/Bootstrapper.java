package com.belviza.spider;

import com.belviza.spider.crawler.JsonCrawlHandler;

/**
 * Background part of the spider's start: registers the crawl handlers.
 */
class Bootstrapper {

    static void init() {
        UrlRouter.register(".json", new JsonCrawlHandler());
    }
}
