// Stand-in for the VK SDK's photo list (com.vk.sdk.api.model.VKPhotoArray).
package com.vk.sdk.api.model;

import java.util.ArrayList;

public class VKPhotoArray extends ArrayList<VKApiPhoto> {
}
