package com.brivania.platform.model;

/**
 * A server status that ends the flow (3101408/3101410, 3101611/3101612: the player must leave), with the server's message.
 */
public class UserExitModel extends LogoutModel {
}
