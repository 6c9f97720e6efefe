package com.solnonor.app.fragment.bean;

/**
 * One vote of an event, held by ActivityDao; nothing reads its members yet.
 */
public class VoteDao {
}
