package com.talvetor.hangapp.mData;

import java.io.Serializable;

/**
 * Tag record of a Product; nothing reads its fields.
 */
public class ProducTags implements Serializable {
}
