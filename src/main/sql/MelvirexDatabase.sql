-- Sample catalogue, built into assets/MelvirexDatabase.sqlite by the build (sqlite3).
PRAGMA user_version = 31;

CREATE TABLE ZSECTOR (_id INTEGER PRIMARY KEY, ZSECTORID INTEGER, ZLANGUAGE TEXT, ZNAME TEXT);
CREATE TABLE ZGROUP (_id INTEGER PRIMARY KEY, ZGROUPID INTEGER, ZALLGROUPID INTEGER, ZNAME TEXT, ZSECTOR INTEGER);
CREATE TABLE ZPRODUCT (_id INTEGER PRIMARY KEY, ZGROUP INTEGER);
CREATE TABLE ZPRODUCTATTRIBUTES (_id INTEGER PRIMARY KEY, ZPRODUCT INTEGER, ZDESCRIPTION2 TEXT,
  ZDESCRIPTIONALLPRODUCTS TEXT, ZVALUE TEXT, ZCOLOURVARIANTS TEXT, ZPRODUCTDETAILS TEXT, ZGROSSDEPTH TEXT,
  ZITEMSPERCOLLI TEXT, ZCOLORTEXT TEXT, ZTITLE TEXT, ZPRODUCTFILAMENT TEXT, ZVARYINGFEATURE TEXT,
  ZPRODUCTTYPE TEXT, ZFDA INTEGER, ZGLASS INTEGER, ZSWAN INTEGER, ZRECYCLE INTEGER, ZVEC500 INTEGER,
  ZANGLEIMAGES TEXT, ZPREFERRED TEXT, ZCOLOUR INTEGER);

INSERT INTO ZSECTOR VALUES
  (1, 5755, 'en', 'Healthcare'),
  (2, 5756, 'en', 'Food and Beverages'),
  (3, 5772, 'en', 'Transport'),
  (4, 5773, 'en', 'Kitchens and Restaurants'),
  (5, 5774, 'en', 'Retail and Supermarkets'),
  (6, 5779, 'en', 'Education and Local Authorities'),
  (7, 7257, 'en', 'All products');

INSERT INTO ZGROUP VALUES
  (1, 7876, 7876, 'Cleaning trolleys', 7),
  (2, 7820, 7820, 'Brushes', 7),
  (3, 5996, 5996, 'Dust pan sets and dusters', 7),
  (4, 5990, 5990, 'Squeegees and scrapers', 7),
  (5, 7743, 7743, 'Handles', 7),
  (6, 5995, 5995, 'Wall brackets and buckets', 7),
  (7, 5992, 5992, 'Shovels and scoops', 7),
  (8, 7841, 7841, 'Foaming equipment and water guns', 7),
  (9, 7735, 7735, 'Mops and cloths', 7),
  (10, 7290, 7290, 'Mop frames and holders', 7),
  (11, 9064, 9064, 'Kits', 7),
  (12, 7743, 7743, 'Handles', 2),
  (13, 7820, 7820, 'Brushes', 2),
  (14, 5990, 5990, 'Squeegees and scrapers', 2),
  (15, 5990, 5990, 'Squeegees and scrapers', 1),
  (16, 7820, 7820, 'Brushes', 1),
  (17, 7820, 7820, 'Brushes', 3),
  (18, 7820, 7820, 'Brushes', 4),
  (19, 7820, 7820, 'Brushes', 5),
  (20, 7820, 7820, 'Brushes', 6);

-- One row per product number; its attributes are copied to every group it is placed in.
CREATE TEMP TABLE item (value TEXT, name TEXT, description TEXT, colours TEXT, details TEXT, depth TEXT,
  colli TEXT, colortext TEXT, title TEXT, filament TEXT, varying TEXT, type TEXT, fda INTEGER, glass INTEGER,
  swan INTEGER, recycle INTEGER, vec500 INTEGER, angles TEXT, preferred TEXT, colour INTEGER);
INSERT INTO item VALUES
  ('41043', 'Hand brush', 'Hand brush with "stiff" bristles for floors and tables.', '3,4,2',
   'GrossDepth//Length||270||mm::Weight//Weight||150||g', '270', '15', 'Blue', 'Hand brush', 'Stiff', '', 'Variant',
   1, 1, 0, 0, 0, '41043-a||41043-b', '1', 353),
  ('41044', 'Hand brush', 'Hand brush with "stiff" bristles for floors and tables.', '3,4,2',
   'GrossDepth//Length||270||mm::Weight//Weight||150||g', '270', '15', 'Red', 'Hand brush', 'Stiff', '', 'Variant',
   1, 1, 0, 0, 0, '', '0', 354),
  ('41042', 'Hand brush', 'Hand brush with "stiff" bristles for floors and tables.', '3,4,2',
   'GrossDepth//Length||270||mm::Weight//Weight||150||g', '270', '15', 'Green', 'Hand brush', 'Stiff', '', 'Variant',
   1, 1, 0, 0, 0, '', '0', 352),
  ('45904', 'Dish brush', 'Dish brush for pots and pans.', '4', 'GrossDepth//Length||250||mm::Material//Material||PP||', '250', '20', 'Red',
   'Dish brush', 'Soft', '', 'Single', 1, 0, 1, 0, 0, '', '1', 354),
  ('70629', 'Vehicle brush', 'Water-fed brush for cars and trucks.', '9', 'GrossDepth//Length||280||mm::Material//Material||PP||', '280', '10',
   'Black', 'Vehicle brush', 'Split', '', 'Single', 0, 0, 0, 0, 1, '', '1', 349),
  ('70125', 'Floor squeegee', 'Squeegee with a double blade.', '5', 'Width//Width||600||mm::Material//Material||PP||', '60', '10', 'White',
   'Floor squeegee', '', '600 mm', 'Single', 1, 0, 0, 1, 0, '', '1', 355),
  ('29593', 'Aluminium handle', 'Ergonomic handle with thread.', '', 'GrossDepth//Length||1500||mm::Material//Material||Aluminium||', '1500', '10',
   'Blue', 'Aluminium handle', '', '', 'Single', 0, 0, 0, 1, 1, '', '1', 353),
  ('56116', 'Bucket 12 litre', 'Bucket with pouring lip and scale.', '6', 'Volume//Volume||12||l::Material//Material||PP||', '300', '5',
   'Yellow', 'Bucket', '', '12 litre', 'Single', 1, 0, 0, 0, 0, '', '1', 8186),
  ('31005', 'Dust pan set', 'Dust pan with rubber lip and brush.', '5', 'GrossDepth//Length||330||mm::Material//Material||PP||', '330', '8',
   'White', 'Dust pan set', 'Soft', '', 'Single', 0, 0, 0, 0, 0, '', '0', 355),
  ('10373', 'Mop frame', 'Hinged mop frame with velcro.', '3', 'Width//Width||400||mm::Material//Material||PP||', '400', '10', 'Blue',
   'Mop frame', '', '400 mm', 'Single', 0, 0, 1, 0, 0, '', '1', 353);

-- Where each product number is placed: product id, group row, number.
CREATE TEMP TABLE placement (id INTEGER, grp INTEGER, value TEXT);
INSERT INTO placement VALUES
  (1, 2, '41043'), (2, 2, '41044'), (3, 2, '41042'), (4, 2, '45904'), (5, 2, '70629'), (6, 4, '70125'),
  (7, 5, '29593'), (8, 6, '56116'), (9, 3, '31005'), (10, 10, '10373'),
  (11, 13, '41043'), (12, 13, '41044'), (13, 13, '41042'), (14, 12, '29593'), (15, 14, '70125'),
  (16, 15, '70125'), (17, 16, '41043'),
  (18, 17, '70629'), (19, 18, '45904'), (20, 18, '41043'), (21, 19, '41043'), (22, 20, '45904');

INSERT INTO ZPRODUCT SELECT id, grp FROM placement;
INSERT INTO ZPRODUCTATTRIBUTES SELECT p.id, p.id, i.name, i.description, i.value, i.colours, i.details, i.depth,
  i.colli, i.colortext, i.title, i.filament, i.varying, i.type, i.fda, i.glass, i.swan, i.recycle, i.vec500,
  i.angles, i.preferred, i.colour
  FROM placement p JOIN item i ON i.value = p.value;
