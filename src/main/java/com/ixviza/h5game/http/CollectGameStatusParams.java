package com.ixviza.h5game.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * Request of Game/collectStatus. xUtils builds the url from host + "/" + path and sends every
 * field that is set as a parameter (body parameters for a POST), static ones included, so the
 * class holds no other fields.
 */
@HttpRequest(host = "http://h5portal.example", path = "/index.php/Game/collectStatus")
public class CollectGameStatusParams extends RequestParams {

    /** The game's id. */
    public String gameId;

    /** The player's id. */
    public String playerId;

    /** "1" collects the game, "0" un-collects it. */
    public String collect;
}
