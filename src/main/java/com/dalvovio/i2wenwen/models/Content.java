package com.dalvovio.i2wenwen.models;

/**
 * The content of a Question.
 */
public class Content {
}
