package com.privenex.batmax.logic;

import com.privenex.batmax.pro.Upgrader;

/**
 * What the activity hosting MainFragment hands to it.
 */
public interface IClientController {
    Upgrader upgrader();
}
